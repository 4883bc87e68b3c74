/*
 * Formats floats, or strings StringUnit accepts as floats, to two decimals; other strings are
 * returned unchanged.
 */
package com.galdevex.unit;

/**
 * Float工具类
 * 
 */

public class FloatUnit{
	public static String toString(Float data) {
		return String.format("%.2f", data);
	}
	
	public static String toString(String data) {
		if (StringUnit.isFloatNum(data)) {  
			return String.format("%.2f", Float.parseFloat(data));
		}else{
			return data;
		}
	}
	
}
