/*
 * Checks FlatListsHelper.join. It uses "|" unless it is given another separator, puts the
 * separator only between items, returns a single item as it is, and returns an empty string for an
 * empty list.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FlatListsHelperTest {
    @Test
    public void theSeparatorGoesOnlyBetweenItems() {
        assertEquals("a|b|c", FlatListsHelper.join(Arrays.asList("a", "b", "c")));
        assertEquals("a, b", FlatListsHelper.join(Arrays.asList("a", "b"), ", "));
        assertEquals("a", FlatListsHelper.join(Collections.singletonList("a")));
        assertEquals("", FlatListsHelper.join(Collections.<String>emptyList()));
    }
}
