package com.ralverel.tools.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {
    private static final Pattern URL = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

    /** The first http(s) link in a piece of shared text, or the text itself when it holds none. */
    public static String getUrl(String text) {
        Matcher m = URL.matcher(text);
        return m.find() ? m.group() : text;
    }
}
