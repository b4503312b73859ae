/*
 * Formats the current time with a pattern the caller gives, in the default locale, using a new
 * formatter on each call.
 */
package com.veldalin.android.fw.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期帮助类
 */
public class DateHelper {

    /** 按格式返回当前时间，如 "yyyyMMdd" */
    public static String date2String(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
