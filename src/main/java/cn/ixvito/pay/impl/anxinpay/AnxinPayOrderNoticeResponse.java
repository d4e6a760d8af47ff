/*
 * Carries the status and orderno fields of an AnxinPay notice. The tests send a bill_no as
 * orderno.
 */
package cn.ixvito.pay.impl.anxinpay;

import lombok.Data;

/**
 * 安心付异步通知内容
 */
@Data
public class AnxinPayOrderNoticeResponse {

	private String status;
	private String orderno;

}
