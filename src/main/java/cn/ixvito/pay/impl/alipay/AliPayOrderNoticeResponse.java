/*
 * Carries the trade_status and passback_params fields of an Alipay notice. The tests send the bill
 * id as passback_params.
 */
package cn.ixvito.pay.impl.alipay;

import lombok.Data;

/**
 * 支付宝异步通知参数
 */
@Data
public class AliPayOrderNoticeResponse {

	private String trade_status;
	private String passback_params;

}
