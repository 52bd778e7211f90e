package com.melvonex.components.indexablelistview;

import java.text.Normalizer;

/**
 * Tells whether a text belongs to an index section.
 */
public class StringMatcher {

    /**
     * Whether value starts with keyword, ignoring case and accents, so "b" and "Ș" belong to the
     * sections "B" and "S".
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() == 0) {
            return false;
        }
        String plainValue = stripAccents(value);
        String plainKeyword = stripAccents(keyword);
        return plainValue.regionMatches(true, 0, plainKeyword, 0, plainKeyword.length());
    }

    private static String stripAccents(String s) {
        // Decomposed, an accented letter is its base letter followed by combining marks.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
