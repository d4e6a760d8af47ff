package cn.ixvito.pay.impl.anxinpay;

import cn.ixvito.pay.impl.PayChannelAbstract;

/**
 * 安心付渠道实现
 */
public class AnxinPayImpl extends PayChannelAbstract {

}
