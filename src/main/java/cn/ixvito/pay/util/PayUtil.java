/*
 * Gives payment callbacks static access to the bill DAO. Spring constructs the bean and the
 * constructor stores the DAO in a static field, so the static methods work only after that. reply
 * marks the bill complete, and getPayChannelImpl picks the channel class and loads the merchant's
 * settings.
 */
package cn.ixvito.pay.util;

import cn.ixvito.pay.data.dao.PayBillDao;
import cn.ixvito.pay.impl.PayChannelAbstract;
import cn.ixvito.pay.impl.anxinpay.AnxinPayImpl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * 支付回调的公共处理
 */
@Component
public class PayUtil {

	private static PayBillDao dao;

	public PayUtil(PayBillDao dao) {
		PayUtil.dao = dao;
	}

	/**
	 * 支付通知到达，将订单标记为已支付
	 */
	public static void reply(String bill_id, HttpServletRequest request, Map<String, Object> map) {
		dao.complete(bill_id);
	}

	/**
	 * 取得渠道实现，并载入商户在该渠道的配置
	 */
	public static PayChannelAbstract getPayChannelImpl(String merchant_id, String channel_id) {
		// Only AnxinPay has an implementation here. Any other channel id returns null without a
		// lookup.
		PayChannelAbstract impl = "AnxinPay".equals(channel_id) ? new AnxinPayImpl() : null;
		if (impl != null) {
			impl.setPayMerchantChannel(dao.findMerchantChannel(merchant_id, channel_id));
		}
		return impl;
	}

}
