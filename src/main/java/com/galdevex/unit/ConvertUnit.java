/*
 * Converts strings to numbers or booleans and floats to strings, catching every parse or format
 * exception so callers always get a value: 0, false or an empty string. Float output goes through
 * toString(Float), which rounds to two decimals; toFloatString and toStringInt build on it.
 * StringUnit decides which inputs are empty or float-shaped.
 */
package com.galdevex.unit;

/**
 * 类型转换工具
 * 
 */
public class ConvertUnit {

	/**
	 * Float to String
	 */
	public static String toString(Float data) {
		String s = "";
		try {
			// %.2f rounds to two places, so 3.456f gives "3.46"; if formatting throws, the empty
			// string set above is returned.
			s = String.format("%.2f", data);
		} catch (Exception e) {
		}
		return s;
	}
	/**
	 * Float String to String
	 */
	public static String toFloatString(String Floatdata) {
		if(StringUnit.isFloatNum(Floatdata)){
			return toString(Float.parseFloat(Floatdata));
		}else{
			return Floatdata;
		}
		
	}

	/**
	 * Float to String 去掉小数
	 */
	public static String toStringInt(Float data) {
		
		// Removes the literal ".00", so 5.0f becomes "5" while 5.5f stays "5.50".
		return toString(data).replace(".00", "") ;
	}

	/**
	 *  String to Float
	 */
	public static float toFloat(String data) {
		float f = 0;
		if (!StringUnit.isNullOrEmpty(data)) {
			try {
				f = Float.parseFloat(data);
			} catch (Exception e) {
			}
		} 
		return f;
	}

	/**
	 * String to int
	 */
	public static int toInt(String data) {
		int i = 0;
		if (!StringUnit.isNullOrEmpty(data)) {
			try {
				i = Integer.parseInt(data);
			} catch (Exception e) {
			}
		} 
		return i;
	}
	
	/**
	 * String to Long
	 */
	public static Long toLong(String data) {
		Long i = 0L;
		if (StringUnit.isNullOrEmpty(data)) {
			i = 0L;
		} else {
			try {
				// Text outside the long range, or text that is not a number, lands in the catch
				// and yields 0.
				i = Long.parseLong(data);
			} catch (Exception e) {
				i = 0L;
			}
		}
		return i;
	}

	//To Bool
	public static boolean toBool(String data) {
		boolean i = false;
		if (StringUnit.isNullOrEmpty(data)) {
			i = false;
		} else if (data.equals("0")) {
			i = false;
		} else if (data.equals("1")) {
			i = true;
		} else if (data.toLowerCase().equals("true")) {
			i = true;
		} else if (data.toLowerCase().equals("false")) {
			i = false;
		} else {
			try { 
				i = Boolean.parseBoolean(data);
			} catch (Exception e) {
			}
		}
		return i;
	}

}
