/*
 * Base for channel implementations that carries the merchant's channel row and flattens request
 * parameters into a map.
 */
package cn.ixvito.pay.impl;

import cn.ixvito.pay.data.model.PayMerchantChannel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

/**
 * 支付渠道实现的基类，持有商户在该渠道的配置
 */
@Data
public abstract class PayChannelAbstract {

	private PayMerchantChannel payMerchantChannel;

	public static Map<String, Object> getRequestMapWithObject(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the first value of a repeated parameter is kept, since getParameter returns the
		// first one.
		for (String name : request.getParameterMap().keySet()) {
			map.put(name, request.getParameter(name));
		}
		return map;
	}

}
