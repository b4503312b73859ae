/*
 * A single lyric row. Rows order by start time, so a sorted list follows playback. totalTime stays
 * 0 until the parser sets it.
 */
package com.ralbetec.babybus.babysongfm.lrc;

/**
 * 一行歌词：开始时间（毫秒）、内容，以及到下一行开始的时长（毫秒）
 */
public class LrcRow implements Comparable<LrcRow> {
    private long time;
    private String content;
    private long totalTime;

    public LrcRow(long time, String content) {
        this.time = time;
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Long.compare avoids the overflow that subtracting two long values and casting to int
        // could cause.
        return Long.compare(time, another.time);
    }
}
