package org.prinevik.commons.util;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Stands in for the platform's string helpers.
 */
public class StringUtil {

    public static String stripHtmlRelaxed(String content) {
        return content == null ? null : Jsoup.clean(content, Safelist.relaxed());
    }
}
