/*
 * Turns a comma-separated list of decimal byte values into bytes and splits such a payload at the
 * "|BODY:|" marker. GetBody searches only the first 100 bytes for the marker, appends the header
 * through the marker to headStr and returns the bytes after it; with no marker or no bytes it
 * returns a one-byte array.
 */
package com.galdevex.socket;

public class SocketUitl {
	public static byte[] GetBody(String total, StringBuffer headStr) {
		byte allByte[] = getByte(total);
		byte bs[];
		if (null != allByte && allByte.length > 0) {
			int bn = 100;
			if (allByte.length < bn) {
				bn = allByte.length;
			}
			byte[] head = new byte[bn];
			for (int i = 0; i < head.length; i++) {
				head[i] = allByte[i];
			}
			String _headStr = new String(head);
			String body = "|BODY:|";
			int headint = _headStr.indexOf(body);
			if (headint != -1) {
				headStr.append(_headStr.substring(0, headint + body.length()));
				byte[] headbyte = headStr.toString().getBytes();
				bs = new byte[allByte.length - headbyte.length];
				for (int ii = 0; ii < bs.length; ii++) {
					bs[ii] = allByte[headbyte.length + ii];
				}
			} else {
				bs = new byte[1];
			}
		} else {
			bs = new byte[1];
		}
		return bs;
	}

	/**
	 * 功能：将逗号分隔的字符串转换为字节
	 */
	public static byte[] getByte(String string) {

		// Every item must parse as a byte in -128..127, or parseByte throws NumberFormatException.
		String items[] = string.split(",");
		byte[] bytes = new byte[items.length];
		for (int j = 0; j < items.length; j++) {
			bytes[j] = Byte.parseByte(items[j]);
		}
		return bytes;
	}
}
