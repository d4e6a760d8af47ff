/*
 * Runs JdbcTemplate queries for bills, their channel extension rows and merchant channel settings.
 * Single-row lookups go through first, which derives the table name from the entity class and maps
 * the first row by property name. It returns null when nothing matches. Paged queries go through
 * page, which wraps the SQL in a count query and then appends an offset/fetch clause. It returns a
 * map holding total and rows.
 */
package cn.ixvito.pay.data.dao;

import cn.ixvito.helper.StringHelper;
import cn.ixvito.jdbc.entity.DateFormatType;
import cn.ixvito.pay.data.model.PayBill;
import cn.ixvito.pay.data.model.PayMerchantChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 缴费订单数据访问
 */
@Repository
public class PayBillDao {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * 订单分页，按单号模糊查询
	 */
	public Map<String, Object> pageBill(Integer start, Integer limit, String query, String order) {
		// A blank query lists every bill with no bind argument. Otherwise bill_no is matched
		// anywhere, so query "-2" binds "%-2%". order is appended as given, and null means no
		// ordering.
		boolean all = StringHelper.isEmpty(query);
		String sql = "select * from pay_bill" + (all ? "" : " where bill_no like ?")
		        + (order == null ? "" : " order by " + order);
		return page(start, limit, sql, all ? new Object[0] : new Object[] { "%" + query + "%" });
	}

	public PayBill findByBillId(int bill_id) {
		return find("bill_id", bill_id);
	}

	public PayBill find(String column, Object value) {
		return first(PayBill.class, column + "=?", value);
	}

	/**
	 * 查询订单的渠道扩展实体，表名由类名得出，如PayBillWeixin对应pay_bill_weixin
	 */
	public <T> T find(Class<T> cls, Object bill_id) {
		return first(cls, "bill_id=?", bill_id);
	}

	public PayMerchantChannel findMerchantChannel(String merchant_id, String channel_id) {
		return first(PayMerchantChannel.class, "merchant_id=? and channel_id=?", merchant_id, channel_id);
	}

	/**
	 * 标记订单已支付，已完成的订单保持不变
	 */
	public int complete(String bill_id) {
		// The status guard makes a repeated notice a no-op. It returns 1 the first time and 0 once
		// the bill is Complete, which keeps the first pay_time. A null status counts as not
		// complete.
		return jdbc.update("update pay_bill set bill_status='Complete',pay_time=current_timestamp,"
		        + "reply_time=current_timestamp where bill_id=? and coalesce(bill_status,'')<>'Complete'", bill_id);
	}

	public List<Map<String, Object>> listMapBySql(String sql) {
		return jdbc.queryForList(sql);
	}

	public Map<String, Object> pageMapBySql(Integer start, Integer limit, String sql) {
		return page(start, limit, sql);
	}

	public String formatDate(String column, DateFormatType type) {
		// Produces SQL text such as to_char(pay_time, 'YYYY-MM-DD') for use inside a larger query.
		return "to_char(" + column + ", '" + type.getFormat() + "')";
	}

	private <T> T first(Class<T> cls, String where, Object... args) {
		// Inserts an underscore at each lower-to-upper case change, so PayMerchantChannel becomes
		// pay_merchant_channel.
		String table = cls.getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
		// BeanPropertyRowMapper fills fields by name, so a column like bill_id lands in the
		// same-named field.
		List<T> list = jdbc.query("select * from " + table + " where " + where, new BeanPropertyRowMapper<T>(cls),
		        args);
		return list.isEmpty() ? null : list.get(0);
	}

	private Map<String, Object> page(Integer start, Integer limit, String sql, Object... args) {
		// Page arguments are the filter arguments followed by offset and size. For example,
		// ["%-2%"] becomes ["%-2%", 0, 20] when start and limit are null.
		Object[] pageArgs = Arrays.copyOf(args, args.length + 2);
		pageArgs[args.length] = start == null ? 0 : start;
		pageArgs[args.length + 1] = limit == null ? 20 : limit;
		Map<String, Object> page = new HashMap<String, Object>();
		// The count binds only the filter arguments, because the wrapped SQL has no paging
		// placeholders.
		page.put("total", jdbc.queryForObject("select count(1) from (" + sql + ") t", Long.class, args));
		page.put("rows", jdbc.queryForList(sql + " offset ? rows fetch next ? rows only", pageArgs));
		return page;
	}

}
