/*
 * Parses JSON into a given class with one shared ObjectMapper, ignoring properties the class does
 * not have.
 */
package cn.ixvito.helper;

import cn.ixvito.log.LogHelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelper {

	private static final ObjectMapper mapper = new ObjectMapper()
	        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * 解析JSON，无法解析时返回null
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			// Any failure, malformed input included, is logged and becomes null, so callers must
			// check the result.
			LogHelper.error(e);
			return null;
		}
	}

}
