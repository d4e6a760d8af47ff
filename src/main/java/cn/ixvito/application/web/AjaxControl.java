/*
 * Gives controllers the response bound to the current request thread, and writes plain text or an
 * alert script straight to it. The content type is set before the writer is taken, and a failed
 * write is only logged. A handler may write and commit the response itself. Spring then raises
 * HttpMessageNotWritableException when it tries to write the return value, and written swallows
 * it. On a response that is not yet committed, written rethrows the exception.
 */
package cn.ixvito.application.web;

import cn.ixvito.log.LogHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 控制器基类，提供当前响应及文本输出
 */
public abstract class AjaxControl {

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	protected void writeText(String text) {
		write("text/plain;charset=UTF-8", text);
	}

	/**
	 * 输出JS提示页面
	 */
	protected void writeAlert(String text) {
		write("text/html;charset=UTF-8", "<script>alert('" + text + "')</script>");
	}

	/**
	 * 应答已直接写出并关闭时(如微信回调的XML)，不再输出方法的返回值
	 */
	@ExceptionHandler(HttpMessageNotWritableException.class)
	public void written(HttpMessageNotWritableException e) {
		if (!getResponse().isCommitted()) {
			throw e;
		}
	}

	private void write(String contentType, String text) {
		HttpServletResponse response = getResponse();
		response.setContentType(contentType);
		try {
			response.getWriter().write(text);
		} catch (IOException e) {
			LogHelper.error(e);
		}
	}

}
