/*
 * Maps one pay_bill row, with fields named exactly like the columns so the DAO's row mapper fills
 * them by name.
 */
package cn.ixvito.pay.data.model;

import java.util.Date;

import lombok.Data;

/**
 * 缴费订单
 */
@Data
public class PayBill {

	private Integer bill_id;
	private String bill_no;
	private String merchant_id;
	private String channel_id;
	private Integer bill_amount;
	private String bill_status;
	private Date bill_time;
	private Date pay_time;
	private Date reply_time;

}
