/*
 * Turns text into lower-case words without accents, so keyword search ignores case and diacritics.
 */
package com.lanriza;

import java.text.Normalizer;
import java.util.Locale;

/**
 * String helpers for building search keywords.
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * Lower-cases the text, removes Vietnamese diacritics (đ and Đ become d) and trims it.
     * "Quán Phở Đức" gives "quan pho duc".
     */
    public static String normalize(String text) {
        // NFD splits each accented letter into a base letter and combining marks, which the next
        // line strips; a null text throws here.
        String decomposed = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        // Lower-casing first turns Đ into đ, which has no NFD decomposition, so one replace covers
        // both.
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').trim();
    }
}
