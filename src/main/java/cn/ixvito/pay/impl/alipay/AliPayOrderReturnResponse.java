package cn.ixvito.pay.impl.alipay;

/**
 * 支付宝同步回调参数
 */
public class AliPayOrderReturnResponse {

}
