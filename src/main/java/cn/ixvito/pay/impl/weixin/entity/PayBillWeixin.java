/*
 * Maps one pay_bill_weixin row, keyed by the bill_id of its bill.
 */
package cn.ixvito.pay.impl.weixin.entity;

import lombok.Data;

/**
 * 微信订单扩展信息
 */
@Data
public class PayBillWeixin {

	private Integer bill_id;
	private String transaction_id;

}
