/*
 * Maps one pay_merchant_channel row, keyed by merchant and channel ids.
 */
package cn.ixvito.pay.data.model;

import lombok.Data;

/**
 * 商户的支付渠道配置
 */
@Data
public class PayMerchantChannel {

	private String merchant_id;
	private String channel_id;
	private String bank_merchant_pass;

}
