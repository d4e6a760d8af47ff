/*
 * Serves back-office endpoints for payment bills: paging and single-bill lookup through
 * PayBillDao, plus two summaries of bills with status 'Complete', one by channel and one by pay
 * date. Each summary is offered both as JSON wrapped in Ajax and as an .xlsx download. A report
 * and its download run the same SQL. The download path turns each result row into a numbered list
 * of cells and passes it, with a column-title map, to Excel2007Writer, which writes to the current
 * response. Amounts are divided by 100 and currency-formatted only in the downloads.
 */
package cn.ixvito.pay.control;

import cn.ixvito.application.web.Ajax;
import cn.ixvito.frame.control.FrameControl;
import cn.ixvito.helper.excel.Excel2007Writer;
import cn.ixvito.jdbc.entity.DateFormatType;
import cn.ixvito.pay.data.dao.PayBillDao;
import cn.ixvito.pay.data.model.PayBill;
import cn.ixvito.pay.data.model.PayBillAlipay;
import cn.ixvito.pay.impl.weixin.entity.PayBillWeixin;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 缴费订单信息管理
 */
@RestController
public class PayBillControl extends FrameControl {

	@Autowired
	private PayBillDao daoPay;

	/**
	 * 订单列表查询
	 * 
	 * @param query
	 * @param limit
	 * @param start
	 * @param order
	 * @param type
	 * @return
	 */
	@RequestMapping("/pay/bill/page")
	public Ajax page(String query, Integer limit, Integer start, String order, String type) {
		// Sort column and direction are merged by getQueryOrder from FrameControl. start and limit
		// are passed through unchanged and may be null when the request omits them.
		return new Ajax(daoPay.pageBill(start, limit, query, getQueryOrder(order, type)));
	}

	/**
	 * 查询支付订单实体
	 * 
	 * @param bill_id
	 * @return
	 */
	@RequestMapping("/pay/bill/find")
	public Ajax find(int bill_id) {
		// The result always carries a "PayBill" key, holding null when no bill matches, so callers
		// can test it instead of checking for a missing key.
		Map<String, Object> map = new HashMap<String, Object>();
		PayBill bill = daoPay.findByBillId(bill_id);
		map.put("PayBill", bill);
		if (bill == null) {
			return new Ajax(map);
		}
		// The bill's channel id decides which extension entity to load, keyed by the same bill id.
		// Any other channel gets an explicit null BillDetail, so that key is also present whenever
		// a bill was found.
		if ("WeiXin".equals(bill.getChannel_id())) {
			// 查询微信扩展实体
			map.put("BillDetail", daoPay.find(PayBillWeixin.class, bill.getBill_id()));
		} else if ("AliPay".equals(bill.getChannel_id())) {
			map.put("BillDetail", daoPay.find(PayBillAlipay.class, bill.getBill_id()));
		} else {
			map.put("BillDetail", null);
		}

		return new Ajax(map);
	}

	/**
	 * Shared by the JSON report and its download so both show the same rows. Only 'Complete' bills
	 * are joined to their channel definition, giving one row per channel with the total amount and
	 * the earliest and latest bill, reply and pay times.
	 */
	private String REPORT_CHANNEL = "select d.channel_id,d.channel_name,sum(bill_amount) bill_amount,max(bill_time) max_bill_time,min(bill_time) min_bill_time, max(reply_time) max_reply_time,min(reply_time) min_reply_time,max(pay_time) max_pay_time,min(pay_time) min_pay_time from pay_bill p,pay_channel_define d where d.channel_id=p.channel_id and bill_status='Complete' group by d.channel_id,d.channel_name";

	/**
	 * 按照缴费渠道进行汇总
	 * 
	 * @return
	 */
	@RequestMapping("/pay/bill/report/channel")
	public Ajax reportWithChannel() {
		return new Ajax(daoPay.listMapBySql(REPORT_CHANNEL));
	}

	@RequestMapping("/pay/bill/report/channel/download")
	public void reportWithChannelDownload() {
		List<Map<String, Object>> array = daoPay.listMapBySql(REPORT_CHANNEL);
		// Each row below adds its cells in the same order the titles are put here, starting with
		// the running row number for the "#" column.
		Map<String, Integer> titleMap = Excel2007Writer.createTitleMap("#", 8);
		titleMap.put("渠道编号", 10);
		titleMap.put("渠道名称", 14);
		titleMap.put("缴费金额", 15);
		titleMap.put("创建订单区间", 40);
		titleMap.put("支付时间区间", 40);
		List<List<Object>> values = new ArrayList<List<Object>>();
		int i = 1;
		for (Map<String, Object> map : array) {
			List<Object> vArray = new ArrayList<Object>();
			vArray.add(i++);
			vArray.add(map.get("channel_id"));
			vArray.add(map.get("channel_name"));
			// The summed amount is read through its string form, so it must parse as an int. For
			// example, 12345 becomes 123.45 and is then formatted with the JVM default locale's
			// currency.
			int amount = Integer.parseInt(map.get("bill_amount").toString());
			NumberFormat currency = NumberFormat.getCurrencyInstance();
			vArray.add(currency.format(amount / 100.0));
			// Ranges are joined as "min - max"; a null bound prints as the text "null".
			vArray.add(map.get("min_bill_time") + " - " + map.get("max_bill_time"));
			vArray.add(map.get("min_pay_time") + " - " + map.get("max_pay_time"));
			values.add(vArray);
		}
		// The workbook is written straight to the servlet response, which is why the method
		// returns nothing.
		Excel2007Writer.downloadAsExcel(getResponse(), "缴费订单汇总-按渠道汇总.xlsx", values, titleMap);
	}

	/**
	 * 按照缴费日期进行汇总
	 * 
	 * @return
	 */
	@RequestMapping("/pay/bill/report/date")
	public Ajax reportWithDate(Integer limit, Integer start) {
		// The same formatDate expression is used in select, group by and order by. Rows are
		// therefore grouped and sorted by the formatted pay_time, aliased pay_date, giving one row
		// per distinct value.
		String sql = new StringBuilder().append("select ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate))
		        .append(
		                " pay_date,count(1) bill_total,sum(bill_amount) bill_amount from pay_bill p where bill_status='Complete' group by ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate)).append("  order by ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate)).toString();
		// This JSON view is paged by start and limit, whereas the download lists every row.
		return new Ajax(daoPay.pageMapBySql(start, limit, sql));
	}

	@RequestMapping("/pay/bill/report/date/download")
	public void reportWithDateDownload() {
		String sql = new StringBuilder().append("select ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate))
		        .append(
		                " pay_date,count(1) bill_total,sum(bill_amount) bill_amount from pay_bill p where bill_status='Complete' group by ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate)).append("  order by ")
		        .append(daoPay.formatDate("pay_time", DateFormatType.ShortDate)).toString();
		// Same SQL as the paged report, but all rows are fetched for the file.
		List<Map<String, Object>> array = daoPay.listMapBySql(sql);
		Map<String, Integer> titleMap = Excel2007Writer.createTitleMap("#", 8);
		titleMap.put("缴费日期", 15);
		titleMap.put("订单笔数", 10);
		titleMap.put("订单总金额", 20);
		List<List<Object>> values = new ArrayList<List<Object>>();
		int i = 1;
		for (Map<String, Object> map : array) {
			List<Object> vArray = new ArrayList<Object>();
			vArray.add(i++);
			vArray.add(map.get("pay_date"));
			vArray.add(map.get("bill_total"));
			// Same parse and scaling as the channel download: an amount of 500 shows as 5.00 in
			// the default currency.
			int amount = Integer.parseInt(map.get("bill_amount").toString());
			NumberFormat currency = NumberFormat.getCurrencyInstance();
			vArray.add(currency.format(amount / 100.0));
			values.add(vArray);
		}
		Excel2007Writer.downloadAsExcel(getResponse(), "缴费订单汇总-按日期.xlsx", values, titleMap);
	}

}
