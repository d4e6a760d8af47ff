/*
 * Wraps any response payload under a single data property for the JSON output.
 */
package cn.ixvito.application.web;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口统一返回的JSON结构
 */
@Data
@NoArgsConstructor
public class Ajax {

	private Object data;

	public Ajax(Object data) {
		this.data = data;
	}

}
