/*
 * Receives asynchronous payment notifications from WeChat (XML), UnionPay (form fields), Anxin
 * (JSON plus signature) and Alipay (bound fields). Each handler checks the notice for a success
 * status and, only then, passes the bill reference taken from the notice and a map of the received
 * data to PayUtil.reply. After that call it writes the acknowledgement text its channel expects.
 * Alipay's synchronous return only shows a browser alert. Two query endpoints let front-end pages
 * read a bill or check whether it has reached 'Complete'.
 */
package cn.ixvito.pay.control;

import cn.ixvito.application.web.Ajax;
import cn.ixvito.application.web.AjaxControl;
import cn.ixvito.helper.JsonHelper;
import cn.ixvito.helper.SecureHelper;
import cn.ixvito.helper.StringHelper;
import cn.ixvito.helper.http.HttpHelper;
import cn.ixvito.log.LogHelper;
import cn.ixvito.pay.data.dao.PayBillDao;
import cn.ixvito.pay.data.model.PayBill;
import cn.ixvito.pay.impl.PayChannelAbstract;
import cn.ixvito.pay.impl.alipay.AliPayOrderNoticeResponse;
import cn.ixvito.pay.impl.alipay.AliPayOrderReturnResponse;
import cn.ixvito.pay.impl.anxinpay.AnxinPayOrderNoticeResponse;
import cn.ixvito.pay.impl.weixin.entity.PayNoticeResponse;
import cn.ixvito.pay.impl.weixin.entity.PayNoticeResult;
import cn.ixvito.pay.util.PayUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 各类回调处理模块，包括微信支付的回调，银联支付的回调
 */
@RestController
public class PayReplyControl extends AjaxControl {

	@Autowired
	private PayBillDao daoBill;

	/**
	 * 微信支付异步通知接口
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/pay/reply/weixin")
	public Ajax weixinReply(HttpServletRequest request) {
		// An empty body ends with an empty Ajax and no acknowledgement.
		String value = HttpHelper.getRequestString(request);
		if (StringHelper.isEmpty(value)) {
			return new Ajax();
		}
		PayNoticeResponse entity = null;
		try {
			JAXBContext jc = JAXBContext.newInstance(PayNoticeResponse.class);
			Unmarshaller u = jc.createUnmarshaller();
			// 禁用DTD和外部实体，防止XXE
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			// The XML is unmarshalled through this restricted stream reader rather than from the
			// raw string.
			XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(value));
			entity = (PayNoticeResponse) u.unmarshal(xsr);
		} catch (Exception e) {
			// Any parse failure is logged and leaves entity null, which also ends with no
			// acknowledgement.
			LogHelper.error(e);
		}
		if (entity == null) {
			return new Ajax();
		}
		// Both return_code and result_code must be "SUCCESS"; otherwise nothing is forwarded and
		// no acknowledgement XML is written.
		if ("SUCCESS".equals(entity.getReturn_code()) && "SUCCESS".equals(entity.getResult_code())) {
			// 处理业务
			Map<String, Object> map = new HashMap<String, Object>();
			// reply receives both the raw XML and the parsed entity; the attach field carries the
			// bill reference.
			map.put("XmlString", value);
			map.put("ResponseEntity", entity);
			PayUtil.reply(entity.getAttach(), request, map);

			// 应答
			HttpHelper.writeXmlString(getResponse(), new PayNoticeResult());
		}
		return new Ajax();
	}

	/**
	 * 银联支付异步通知接口
	 * 
	 * @param request
	 */
	@RequestMapping("/pay/reply/upay")
	public void uPayReply(HttpServletRequest request) {
		// The request's parameters are collected into a map, which is later handed to reply.
		Map<String, Object> map = PayChannelAbstract.getRequestMapWithObject(request);
		Object OrderStatus = map.get("OrderStatus");
		// Compared with equals, so only the String "0000" continues. Any other value, or a missing
		// one, returns without writing any response.
		if (!"0000".equals(OrderStatus)) {
			return;
		}
		PayUtil.reply(request.getParameter("MerResv"), request, map);// 回报支付通知接口,进行账单状态修改,业务逻辑处理
		writeText("SUCCESS");
	}

	/**
	 * 银联下单+支付接口 异步通知接口
	 *
	 * @param request
	 */
	@RequestMapping("/pay/reply/uacp")
	public void uAcpReply(HttpServletRequest request) {

		Map<String, Object> map = PayChannelAbstract.getRequestMapWithObject(request);
		Object respCode = map.get("respCode");
		// Unlike the /upay handler, a rejected notice here answers "request error".
		if (!"00".equals(respCode)) {
			writeText("request error");
			return;
		}
		PayUtil.reply(request.getParameter("reqReserved"), request, map);// 回报支付通知接口,进行账单状态修改,业务逻辑处理
		writeText("SUCCESS");
	}

	/**
	 * 安心付支付异步通知接口
	 * 
	 * @param request
	 */
	@RequestMapping("/pay/reply/anxinpay")
	public void anxinPayReply(HttpServletRequest request) {
		Map<String, Object> map = PayChannelAbstract.getRequestMapWithObject(request);
		// Both the json and signature parameters are required by these calls.
		String json = map.get("json").toString();
		String signature = map.get("signature").toString();
		AnxinPayOrderNoticeResponse notice = JsonHelper.toObject(json, AnxinPayOrderNoticeResponse.class);
		// The notice is rejected if its JSON does not parse or its status is not "00".
		if (notice == null || !"00".equals(notice.getStatus())) {
			writeText("request error");
			return;
		}
		// This notice names the order by bill_no only, so the lookup both confirms the bill exists
		// and supplies the bill_id later passed to reply.
		PayBill b = daoBill.find("bill_no", notice.getOrderno());
		if (b == null) {
			LogHelper.error("error anxinpay reply .. bill not exists");
			writeText("request error");
			return;
		}
		// The channel implementation is chosen by the bill's merchant and channel, so the matching
		// merchant password is used for the signature.
		PayChannelAbstract util = PayUtil.getPayChannelImpl(b.getMerchant_id(), b.getChannel_id());
		// The expected signature is the lowercase MD5 of the json text followed by the merchant's
		// bank password. It must equal the received signature exactly, so an uppercase hex
		// signature fails.
		if (!SecureHelper.md5(new StringBuilder(json)
		        .append(util.getPayMerchantChannel().getBank_merchant_pass()).toString())
		        .toLowerCase().equals(signature)) {
			LogHelper.error("error anxinpay reply .. signature error");
			writeText("signature error");
			return;
		}

		// 回报支付通知接口,进行账单状态修改,业务逻辑处理
		PayUtil.reply(String.valueOf(b.getBill_id()), request, map);

		// 返回结果
		writeText("{'respcode':'00','respdesc':'success'}");
	}

	/**
	 * 支付宝同步回调地址
	 * 
	 * @param request
	 * @param alipay
	 *            程序自动传入的参数内容
	 */
	@RequestMapping("/pay/reply/alipay/return")
	public void returnAliPay(HttpServletRequest request, AliPayOrderReturnResponse alipay) {

		// 响应，此处需要注意，因为是由支付宝跳转回的页面，所以直接输出JS脚本提示
		writeAlert("支付宝流程完成，请返回页面查看支付结果");

	}

	/**
	 * 支付宝异步回调地址
	 * 
	 * @param request
	 * @param alipay
	 *            程序自动传入的参数内容
	 */
	@RequestMapping("/pay/reply/alipay/notice")
	public void noticeAliPay(HttpServletRequest request, AliPayOrderNoticeResponse alipay) {

		// 判断交易状态是否成功，不成功则直接应答success给支付宝
		if (!"TRADE_SUCCESS".equals(alipay.getTrade_status())) {
			// 这里可以存储支付失败请求记录，做临时记录审核
			writeText("success");
			// Non-success notices are acknowledged without calling reply.
			return;
		}

		// 输入成功直接回调处理，然后回调success给支付宝
		{
			// reply receives the bound notice object; passback_params carries the bill reference.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("AliPayOrderNoticeResponse", alipay);
			PayUtil.reply(alipay.getPassback_params(), request, map);
			try {
				// The plain "success" acknowledgement is printed directly to the response output
				// stream.
				getResponse().getOutputStream().println("success");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据单号查询状态，方便前端页面跳转
	 * 
	 * @param bill_id
	 * @return
	 */
	@RequestMapping("/pay/reply/bill/status")
	public Ajax queryBillStatus(int bill_id) {
		// Returns true only when the bill exists and its status is "Complete"; an unknown id gives
		// false.
		PayBill bill = daoBill.findByBillId(bill_id);
		if (bill != null && "Complete".equals(bill.getBill_status())) {
			return new Ajax(true);
		}
		return new Ajax(false);
	}

	/**
	 * 查询客户订单信息
	 * 
	 * @param bill_id
	 * @return
	 */
	@RequestMapping("/pay/reply/bill/info")
	public Ajax queryBill(int bill_id) {
		// An unknown id yields an Ajax wrapping null.
		PayBill bill = daoBill.findByBillId(bill_id);
		return new Ajax(bill);
	}

}
