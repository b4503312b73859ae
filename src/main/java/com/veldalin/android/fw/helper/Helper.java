/*
 * Null and emptiness checks for objects, character sequences, collections and arrays, which treat
 * null as empty. It also holds small string helpers for cutting, joining and listing map keys.
 */
package com.veldalin.android.fw.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 通用判断、字符串工具
 */
public class Helper {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(int[] array) {
        return !isEmpty(array);
    }

    /** 超过max个字符时截取前max个字符并加“…” */
    public static String cutStr(String str, int max) {
        // Null and empty strings pass through unchanged. "abcdef" with max 4 gives "abcd…", and
        // with max 6 it stays whole.
        if (isNotEmpty(str) && str.length() > max) {
            return str.substring(0, max) + "…";
        }
        return str;
    }

    /** Map的所有key */
    public static <T> ArrayList<String> keyList(HashMap<String, T> map) {
        // The list is a new copy in the map's iteration order, which HashMap does not fix.
        return new ArrayList<String>(map.keySet());
    }

    /** 用分隔符连接List的各元素 */
    public static <T> String listToString(List<T> list, String separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every element but the first, so [a, b, c] with "," gives
        // "a,b,c". Null elements print as "null".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
