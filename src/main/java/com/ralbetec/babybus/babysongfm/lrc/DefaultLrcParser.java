/*
 * Parses LRC text into rows sorted by start time. Each line's leading time tags give its start
 * times, and the rest of the line is the lyric. After sorting, each row's duration is the gap to
 * the next row's start, and the last row gets a fixed 5000 ms. A null input gives an empty list.
 */
package com.ralbetec.babybus.babysongfm.lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses "[mm:ss.xx]text" lines. A line with several time tags gives one row per tag; lines
 * without a time tag (such as "[ti:...]") are skipped.
 */
public class DefaultLrcParser implements ILrcParser {
    // 最后一行没有下一行可参照，使用默认时长
    private static final long DEFAULT_LAST_ROW_TIME = 5000;
    /**
     * Captures minutes, seconds and an optional fraction after '.' or ':'. Tags such as "[ti:...]"
     * have no digits, so they never match.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static DefaultLrcParser _instance = null;

    private DefaultLrcParser() {
    }

    public static synchronized DefaultLrcParser getInstance() {
        if (_instance == null) {
            _instance = new DefaultLrcParser();
        }
        return _instance;
    }

    @Override
    public List<LrcRow> getLrcRows(String unzipContent) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        if (unzipContent == null) {
            return rows;
        }
        for (String line : unzipContent.split("\\r?\\n")) {
            Matcher m = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<Long>();
            int end = 0;
            // 时间标签连续出现在行首，其后为歌词内容
            while (m.find() && m.start() == end) {
                long ms = 0;
                if (m.group(3) != null) {
                    // ".xx" is hundredths, ".xxx" milliseconds
                    ms = Long.parseLong((m.group(3) + "00").substring(0, 3));
                }
                times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + ms);
                end = m.end();
            }
            String content = line.substring(end).trim();
            for (Long time : times) {
                rows.add(new LrcRow(time, content));
            }
        }
        // The sort is stable, so rows with the same time keep file order. Every row but the last
        // of such a group gets a duration of 0.
        Collections.sort(rows);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setTotalTime(i + 1 < rows.size()
                    ? rows.get(i + 1).getTime() - rows.get(i).getTime() : DEFAULT_LAST_ROW_TIME);
        }
        return rows;
    }
}
