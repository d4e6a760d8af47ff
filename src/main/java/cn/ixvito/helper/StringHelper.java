/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package cn.ixvito.helper;

public class StringHelper {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

}
