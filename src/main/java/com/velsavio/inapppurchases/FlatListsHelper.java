/*
 * Joins a list of strings into one flat string with a separator between neighbours and none at
 * either end, using "|" unless one is given; for example ["a","b","c"] becomes "a|b|c".
 */
package com.velsavio.inapppurchases;

import java.util.List;

public final class FlatListsHelper {
    private static final String FLAT_LIST_SEPARATOR = "|";

    public static String join(List<String> list) {
        return FlatListsHelper.join(list, FLAT_LIST_SEPARATOR);
    }

    public static String join(List<String> list, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        // The flag skips the separator before the first item, so an empty list yields an empty
        // string.
        boolean first = true;
        for (String item: list) {
            if (!first) stringBuilder.append(separator);
            stringBuilder.append(item);
            first = false;
        }
        return stringBuilder.toString();
    }
}
