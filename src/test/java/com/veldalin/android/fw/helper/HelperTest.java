/*
 * Checks Helper.cutStr: text longer than the limit keeps its first limit characters plus "…",
 * while shorter or equal text, empty text and null come back unchanged.
 */
package com.veldalin.android.fw.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HelperTest {

	@Test
	public void cutStrCutsOnlyPastTheLimit() {
		assertEquals("一二三…", Helper.cutStr("一二三四", 3));
		assertEquals("一二三", Helper.cutStr("一二三", 3));
		assertEquals("ab", Helper.cutStr("ab", 12));
		assertEquals("", Helper.cutStr("", 0));
		assertNull(Helper.cutStr(null, 3));
	}
}
