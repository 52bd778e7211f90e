package com.melvonex.components.indexablelistview;

/**
 * Tells whether a text belongs to an index section.
 */
public class StringMatcher {

    /**
     * Whether value starts with keyword, ignoring case, so "b" belongs to the section "B".
     */
    public static boolean match(String value, String keyword) {
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
