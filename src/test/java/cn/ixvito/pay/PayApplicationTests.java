/*
 * Starts the whole application on a random port against an in-memory H2 database. It checks the
 * bill pages, reports, downloads and each payment callback through real HTTP calls. Every test
 * empties the four tables first and inserts its own bills through bill. Results are read back as
 * JSON paths, as the first sheet of a downloaded workbook, or straight from pay_bill.
 */
package cn.ixvito.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;

/**
 * DATABASE_TO_LOWER folds unquoted identifiers to lower case, matching the lower-case table and
 * column names the DAO builds.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "spring.datasource.url=jdbc:h2:mem:pay;DATABASE_TO_LOWER=TRUE")
class PayApplicationTests {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private JdbcTemplate jdbc;

	@BeforeEach
	void clean() {
		// Clearing before each test lets every test reuse bill ids 1 to 3 without key clashes.
		jdbc.execute("delete from pay_bill; delete from pay_bill_weixin; delete from pay_bill_alipay; delete from pay_merchant_channel");
	}

	private void bill(int bill_id, String channel_id, String status) {
		// Columns follow PayBill's field order. The amount is bill_id times 100, so bill 2 is NO-2
		// with amount 200. pay_time is set only for Complete bills.
		jdbc.update("insert into pay_bill values (?,?,'M1',?,?,?,current_timestamp,?,null)", bill_id, "NO-" + bill_id,
		        channel_id, bill_id * 100, status, "Complete".equals(status) ? "2026-12-01 10:00:00" : null);
	}

	private String post(String url, Object... values) {
		// Sends an empty POST body, and values fill the URI template variables in order.
		return rest.postForObject(url, null, String.class, values);
	}

	private String status(int bill_id) {
		return jdbc.queryForObject("select bill_status from pay_bill where bill_id=?", String.class, bill_id);
	}

	private <T> T json(String url, String path) {
		return JsonPath.read(rest.getForObject(url, String.class), path);
	}

	private Sheet xlsx(String url) throws Exception {
		return new XSSFWorkbook(new ByteArrayInputStream(rest.getForObject(url, byte[].class))).getSheetAt(0);
	}

	@Test
	void page() {
		bill(1, "UPay", "Create");
		bill(2, "UPay", "Create");
		bill(3, "UPay", "Create");
		// Only NO-2 contains -2, so the total is 1.
		assertEquals(1, (int) json("/pay/bill/page?query=-2", "$.data.total"));
		// With desc and limit 1 the single row is bill 3, and with no type the order is ascending,
		// so the first row is bill 1.
		assertEquals(3, (int) json("/pay/bill/page?order=bill_id&type=desc&limit=1", "$.data.rows[0].bill_id"));
		assertEquals(1, (int) json("/pay/bill/page?order=bill_id", "$.data.rows[0].bill_id"));
		// 非字段名的排序内容不进入SQL
		assertEquals(3, (int) json("/pay/bill/page?order=bill_id;drop table pay_bill&type=desc", "$.data.total"));
	}

	@Test
	void find() {
		bill(1, "WeiXin", "Create");
		bill(2, "AliPay", "Create");
		bill(3, "UPay", "Create");
		jdbc.execute("insert into pay_bill_weixin values (1, 'wx-1'); insert into pay_bill_alipay values (2, 'ali-2')");
		// WeiXin and AliPay bills return their own extension rows under BillDetail.
		assertEquals("wx-1", json("/pay/bill/find?bill_id=1", "$.data.BillDetail.transaction_id"));
		assertEquals("ali-2", json("/pay/bill/find?bill_id=2", "$.data.BillDetail.trade_no"));
		// The UPay bill has no extension table, so BillDetail is null.
		assertNull(json("/pay/bill/find?bill_id=3", "$.data.BillDetail"));
	}

	private void reportBills() {
		// The two completed WeiXin bills total 100 + 200 = 300, while the AliPay bill stays
		// Create.
		bill(1, "WeiXin", "Complete");
		bill(2, "WeiXin", "Complete");
		bill(3, "AliPay", "Create");
	}

	@Test
	void reportChannel() {
		reportBills();
		// The first channel row carries the 300 summed from bills 1 and 2.
		assertEquals(300, (int) json("/pay/bill/report/channel", "$.data[0].bill_amount"));
	}

	@Test
	void reportChannelDownload() throws Exception {
		reportBills();
		Sheet sheet = xlsx("/pay/bill/report/channel/download");
		// Row 0 is the title row, and column 2 holds the channel name.
		assertEquals("渠道名称", sheet.getRow(0).getCell(2).getStringCellValue());
		assertEquals("微信支付", sheet.getRow(1).getCell(2).getStringCellValue());
		// 只汇总已完成的订单
		assertEquals(1, sheet.getLastRowNum());
	}

	@Test
	void reportDate() {
		reportBills();
		assertEquals(300, (int) json("/pay/bill/report/date?start=0&limit=10", "$.data.rows[0].bill_amount"));
	}

	@Test
	void reportDateDownload() throws Exception {
		reportBills();
		Sheet sheet = xlsx("/pay/bill/report/date/download");
		// The date column holds to_char text in the YYYY-MM-DD pattern, and the next column reads
		// 2 for the two bills completed that day.
		assertEquals("2026-12-01", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals(2, sheet.getRow(1).getCell(2).getNumericCellValue());
	}

	@Test
	void weixin() {
		bill(1, "WeiXin", "Create");
		String notice = "<xml><return_code>SUCCESS</return_code><result_code>%s</result_code><attach>1</attach></xml>";
		// A FAIL result and an empty body both leave the bill in Create.
		rest.postForObject("/pay/reply/weixin", String.format(notice, "FAIL"), String.class);
		rest.postForObject("/pay/reply/weixin", "", String.class);
		assertEquals("Create", status(1));
		String answer = rest.postForObject("/pay/reply/weixin", String.format(notice, "SUCCESS"), String.class);
		// The answer is a full XML document ending with PayNoticeResult's default return_msg.
		assertTrue(answer.startsWith("<?xml") && answer.endsWith("<return_msg>OK</return_msg></xml>"), answer);
		assertEquals("Complete", status(1));
	}

	@Test
	void upay() {
		bill(1, "UPay", "Create");
		// OrderStatus 0001 gives an empty body and no change, while 0000 completes the bill.
		// MerResv carries the bill id.
		assertNull(post("/pay/reply/upay?OrderStatus=0001&MerResv=1"));
		assertEquals("Create", status(1));
		assertEquals("SUCCESS", post("/pay/reply/upay?OrderStatus=0000&MerResv=1"));
		assertEquals("Complete", status(1));
	}

	@Test
	void uacp() {
		bill(1, "UAcp", "Create");
		bill(2, "UAcp", "Complete");
		// respCode 01 is refused with request error, and 00 completes bill 1. reqReserved carries
		// the bill id.
		assertEquals("request error", post("/pay/reply/uacp?respCode=01&reqReserved=1"));
		assertEquals("Create", status(1));
		assertEquals("SUCCESS", post("/pay/reply/uacp?respCode=00&reqReserved=1"));
		assertEquals("Complete", status(1));
		// 重复通知不改变已完成订单的支付时间
		post("/pay/reply/uacp?respCode=00&reqReserved=2");
		// Bill 2 was inserted as Complete, so complete's status guard keeps its pay_time.
		assertEquals("2026-12-01 10:00:00", jdbc.queryForObject("select pay_time from pay_bill where bill_id=2", String.class));
	}

	@Test
	void anxinpay() {
		bill(1, "AnxinPay", "Create");
		jdbc.update("insert into pay_merchant_channel values ('M1', 'AnxinPay', 'secret')");
		String json = "{\"status\":\"00\",\"orderno\":\"NO-1\"}";
		// The expected signature is the MD5 hex of the JSON text followed by the
		// bank_merchant_pass stored on the line above.
		String signature = DigestUtils.md5DigestAsHex((json + "secret").getBytes());
		String url = "/pay/reply/anxinpay?json={json}&signature={signature}";
		// A bad signature gives signature error. A valid signature over the unknown orderno NO-9
		// gives request error. Neither call touches bill 1.
		assertEquals("signature error", post(url, json, "bad"));
		assertEquals("request error", post(url, json.replace("NO-1", "NO-9"), signature));
		assertEquals("Create", status(1));
		assertEquals("{'respcode':'00','respdesc':'success'}", post(url, json, signature));
		assertEquals("Complete", status(1));
	}

	@Test
	void alipayReturn() {
		// The synchronous return answers with an alert script rather than JSON.
		assertTrue(rest.getForObject("/pay/reply/alipay/return", String.class).startsWith("<script>alert("));
	}

	@Test
	void alipayNotice() {
		bill(1, "AliPay", "Create");
		// A waiting status is still acknowledged with success but leaves the bill in Create, while
		// TRADE_SUCCESS completes it.
		assertEquals("success", post("/pay/reply/alipay/notice?trade_status=WAIT_BUYER_PAY&passback_params=1"));
		assertEquals("Create", status(1));
		assertEquals("success", post("/pay/reply/alipay/notice?trade_status=TRADE_SUCCESS&passback_params=1").trim());
		assertEquals("Complete", status(1));
	}

	@Test
	void billStatus() {
		bill(1, "UPay", "Complete");
		bill(2, "UPay", "Create");
		// data is true for the Complete bill and false for the one still in Create.
		assertEquals(true, json("/pay/reply/bill/status?bill_id=1", "$.data"));
		assertEquals(false, json("/pay/reply/bill/status?bill_id=2", "$.data"));
	}

	@Test
	void billInfo() {
		bill(1, "UPay", "Create");
		// The info endpoint returns the bill row, so bill_no is NO-1.
		assertEquals("NO-1", json("/pay/reply/bill/info?bill_id=1", "$.data.bill_no"));
	}

}
