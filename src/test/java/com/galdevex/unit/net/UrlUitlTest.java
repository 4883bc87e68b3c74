/*
 * Checks that getUrl writes the handler path and the action first, then each pair in insertion
 * order. Values are form-encoded in UTF-8 with a space as +, null is written as empty, and numbers
 * are written as their text.
 */
package com.galdevex.unit.net;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;

public class UrlUitlTest {

	@Test
	public void handlerPathAndActionFirstThenThePairsInOrderEncoded() {
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(RequestUrl.headAll, "loginanddata");
		param.put("userName", "王 师傅");
		param.put("data", "{\"a\":\"1 2\",\"b\":\"x&y=z\"}");
		param.put("id", 5);
		param.put("note", null);
		param.put("r", 0.5);
		assertEquals("/telserver/telhandler.ashx?action=loginanddata"
				+ "&userName=%E7%8E%8B+%E5%B8%88%E5%82%85"
				+ "&data=%7B%22a%22%3A%221+2%22%2C%22b%22%3A%22x%26y%3Dz%22%7D"
				+ "&id=5&note=&r=0.5", UrlUitl.getUrl(param));
	}
}
