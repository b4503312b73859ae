package com.ralbetec.babybus.babysongfm.lrc;

import java.util.List;

/**
 * Parses lyric text, passed as unzipContent, into rows.
 */
public interface ILrcParser {
    /**
     * get parsed lrc rows
     */
    List<LrcRow> getLrcRows(String unzipContent);
}
