/*
 * Maps one pay_bill_alipay row, keyed by the bill_id of its bill.
 */
package cn.ixvito.pay.data.model;

import lombok.Data;

/**
 * 支付宝订单扩展信息
 */
@Data
public class PayBillAlipay {

	private Integer bill_id;
	private String trade_no;

}
