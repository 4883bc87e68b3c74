/*
 * Checks SocketUitl's byte helpers on records given as comma-separated signed byte values, as
 * commaBytes builds them: GetBody splits a record into its header text, up to and including
 * BODY:|, and its body bytes, while getByte refuses items that do not fit in a byte.
 */
package com.galdevex.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SocketUitlTest {

	private static String commaBytes(String s) {
		StringBuilder sb = new StringBuilder();
		// Uses the default charset, which leaves the ASCII inputs here unchanged.
		for (byte b : s.getBytes()) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(b);
		}
		return sb.toString();
	}

	@Test
	public void bodyFollowsTheHeader() {
		StringBuffer head = new StringBuffer();
		byte[] body = SocketUitl.GetBody(commaBytes("0|TO:|1-2-0|FORMAT:|1|DEVICE|3|BODY:|PIC"), head);
		assertEquals("0|TO:|1-2-0|FORMAT:|1|DEVICE|3|BODY:|", head.toString());
		assertArrayEquals("PIC".getBytes(), body);
	}

	@Test
	public void missingHeaderGivesOneByte() {
		StringBuffer head = new StringBuffer();
		assertEquals(1, SocketUitl.GetBody(commaBytes("no header here"), head).length);
		assertEquals("", head.toString());
	}

	@Test(expected = NumberFormatException.class)
	public void itemsOutsideAByteAreRefused() {
		SocketUitl.getByte("72,300");
	}
}
