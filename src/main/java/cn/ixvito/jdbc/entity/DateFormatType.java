/*
 * Maps each date format constant to the pattern string passed to the database's to_char function.
 */
package cn.ixvito.jdbc.entity;

/**
 * 日期格式，值为数据库to_char的格式
 */
public enum DateFormatType {

	ShortDate("YYYY-MM-DD");

	private final String format;

	DateFormatType(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

}
