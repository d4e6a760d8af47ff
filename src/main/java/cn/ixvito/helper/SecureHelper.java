/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package cn.ixvito.helper;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class SecureHelper {

	public static String md5(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}

}
