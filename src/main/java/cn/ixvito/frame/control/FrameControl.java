/*
 * Builds an ORDER BY fragment from request input for admin controllers.
 */
package cn.ixvito.frame.control;

import cn.ixvito.application.web.AjaxControl;
import cn.ixvito.helper.StringHelper;

/**
 * 管理端控制器基类
 */
public abstract class FrameControl extends AjaxControl {

	/**
	 * 列表排序语句，只接受单纯的字段名
	 */
	protected String getQueryOrder(String order, String type) {
		// Only word characters pass. For example, ("bill_id", "desc") gives "bill_id desc", any
		// other type gives asc, and "bill_id;x" gives null.
		if (StringHelper.isEmpty(order) || !order.matches("\\w+")) {
			return null;
		}
		return order + ("desc".equals(type) ? " desc" : " asc");
	}

}
