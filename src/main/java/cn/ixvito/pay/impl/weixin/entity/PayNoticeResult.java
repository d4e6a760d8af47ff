/*
 * Serializes as an xml element whose return_code is SUCCESS and whose return_msg is OK. JAXB reads
 * the private fields directly, so the field defaults are what gets written.
 */
package cn.ixvito.pay.impl.weixin.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 微信支付异步通知的应答
 */
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class PayNoticeResult {

	private String return_code = "SUCCESS";
	private String return_msg = "OK";

}
