/*
 * Checks two helpers. getSize gives a page count that rounds up and is 0 for no rows or a page
 * size of 0. getChatMsg splits out each complete record between <^> and <$>, dropping text outside
 * them and an unclosed record.
 */
package com.galdevex.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUnitTest {

	@Test
	public void pagesAreRoundedUpAndNoneWithoutRows() {
		assertEquals(0, StringUnit.getSize(0, 10));
		assertEquals(1, StringUnit.getSize(1, 10));
		assertEquals(1, StringUnit.getSize(10, 10));
		// With 11 rows at 10 per page, 10 rows fill one page and the extra row needs a second, so
		// the result is 2.
		assertEquals(2, StringUnit.getSize(11, 10));
		assertEquals(0, StringUnit.getSize(5, 0));
	}

	@Test
	public void chatRecordsAreTakenFromBetweenTheirMarkers() {
		String text = "<^>0|TO:|10001-10002-k1|FORMAT:|0|DEVICE|3|BODY:|你好\n再见<$>";
		String receipt = "<^>2|TO:|10002-0-0|FORMAT:|0|DEVICE|3|BODY:|k1<$>";
		assertArrayEquals(new String[] { "0|TO:|10001-10002-k1|FORMAT:|0|DEVICE|3|BODY:|你好\n再见",
				"2|TO:|10002-0-0|FORMAT:|0|DEVICE|3|BODY:|k1" },
				StringUnit.getChatMsg("noise" + text + receipt + "<^>4|TO:|unfinished"));
		assertArrayEquals(new String[0], StringUnit.getChatMsg("heartbeat"));
		assertArrayEquals(new String[0], StringUnit.getChatMsg(null));
	}
}
