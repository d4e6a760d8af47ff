/*
 * Binds the XML root element named xml to this class, and field access reads each child element
 * into the same-named field.
 */
package cn.ixvito.pay.impl.weixin.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 微信支付异步通知内容
 */
@Data
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class PayNoticeResponse {

	private String return_code;
	private String result_code;
	private String attach;

}
