/*
 * The parser's rows are flattened into triples of start time, content and total time, then
 * compared in order.
 */
package com.ralbetec.babybus.babysongfm.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultLrcParserTest {

	@Test
	public void rowsPerTagSortedWithoutBadLinesAndTimedToTheNextRow() {
		List<LrcRow> rows = DefaultLrcParser.getInstance().getLrcRows("[ti:小星星]\r\n[00:10.50]第二\n没有时间\n"
				+ "[00:01.00][00:20.123]重复\n坏[00:03.00]行\n[01:05] 第三 \n");
		List<Object> parsed = new ArrayList<Object>();
		for (LrcRow row : rows) {
			parsed.addAll(Arrays.asList(row.getTime(), row.getContent(), row.getTotalTime()));
		}
		// Rows are sorted by time. Two tags on one line give two rows, while tag-only lines,
		// untimed lines and text before a tag are dropped. A total time is the gap to the next
		// row: 10500 − 1000 = 9500.
		assertEquals(Arrays.<Object>asList(1000L, "重复", 9500L, 10500L, "第二", 9623L, 20123L, "重复", 44877L,
				65000L, "第三", 5000L), parsed);
	}
}
