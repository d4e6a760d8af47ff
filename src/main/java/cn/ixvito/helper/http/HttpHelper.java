/*
 * Reads a request body as a UTF-8 string, and writes an object to the response as XML through
 * JAXB. Failures are logged in both cases, and reading then returns null. Writing closes the
 * output stream, which commits the response, so a controller's own return value can no longer be
 * written after it.
 */
package cn.ixvito.helper.http;

import cn.ixvito.log.LogHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;

import org.springframework.util.StreamUtils;

public class HttpHelper {

	public static String getRequestString(HttpServletRequest request) {
		try {
			return StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogHelper.error(e);
			return null;
		}
	}

	/**
	 * 输出XML并关闭输出流
	 */
	public static void writeXmlString(HttpServletResponse response, Object object) {
		response.setContentType("text/xml;charset=UTF-8");
		try (OutputStream out = response.getOutputStream()) {
			// A new JAXBContext is built on each call from the object's runtime class, so that
			// class needs a root element annotation such as @XmlRootElement.
			JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, out);
		} catch (Exception e) {
			LogHelper.error(e);
		}
	}

}
