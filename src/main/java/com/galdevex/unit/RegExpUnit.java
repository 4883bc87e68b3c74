/*
 * One helper that removes every regex match from a string and maps null to an empty string.
 */
package com.galdevex.unit;

/**
 * 正则工具
 * 
 */
public class RegExpUnit {

	/**
	 * 去掉text中与正则regex匹配的部分，null为""
	 */
	public static String Replace(String text, String regex) {
		if (text == null) {
			return "";
		}
		return text.replaceAll(regex, "");
	}
}
