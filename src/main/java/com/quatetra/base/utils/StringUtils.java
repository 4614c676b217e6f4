package com.quatetra.base.utils;

import java.text.Normalizer;

/**
 * Accent-insensitive, case-insensitive text helpers.
 */
public class StringUtils {

    /**
     * Searches a query in a given String by normalizing both of them.
     *
     * @param origin String where to look.
     * @param query  String query the search.
     * @return Whether the query has been found within the origin String.
     */
    public static boolean search(String origin, String query) {
        String normalizedOrigin = normalize(origin);
        String normalizedQuery = normalize(query);
        return normalizedOrigin.contains(normalizedQuery);
    }

    /**
     * Normalizes a String to lowercase and removes diacritical marks from it.
     *
     * @param origin String to normalize.
     * @return Normalized String.
     */
    public static String normalize(String origin) {
        // NFD splits accented letters into base plus combining mark, so stripping the marks turns
        // "Ñ" into "n".
        return Normalizer.normalize(origin.toLowerCase(), Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
