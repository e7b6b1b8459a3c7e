/*
 * Tests DataHelper's static save and read calls on SharedPreferences. A string is stored in a
 * preference file named after its key, under that same key. A map is read back from text stored
 * under its name, and text that does not parse reads as an empty map. Empty names, empty values,
 * empty maps and a missing context make a save return false, and reads then return "" or an empty
 * map. DataHelper keeps its context in a static field, so every test points it at its own activity
 * through reflection.
 */
package com.velsavio.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    @Test
    public void aMapAndAStringAreSavedInTheGameActivitysPreferences() throws Exception {
        SoccerStarsActivity activity = launch();
        Map<String, Integer> map = new HashMap<>();
        map.put("wins", 3);
        map.put("losses", 1);

        // Each save returns true once the value is stored.
        assertTrue(DataHelper.saveMapInSharedPreferences("rateCounters", map));
        assertTrue(DataHelper.saveStringInSharedPreferences("rateAnswer", "later"));

        assertEquals(map, DataHelper.readMapFromSharedPreferences("rateCounters"));
        assertEquals("later", DataHelper.readStringFromSharedPreferences("rateAnswer"));
        // Reading the activity's preferences directly shows the file name and the key are both
        // "rateAnswer".
        assertEquals("later", activity.getSharedPreferences("rateAnswer", Context.MODE_PRIVATE).getString("rateAnswer", ""));
    }

    @Test
    public void emptyNamesStringsAndMapsStoreNothing() throws Exception {
        launch();
        // A map is stored first so the failed empty-map save at the end can be shown to leave it
        // unchanged.
        DataHelper.saveMapInSharedPreferences("rateCounters", Collections.singletonMap("wins", 2));

        assertFalse(DataHelper.saveStringInSharedPreferences("", "later"));
        assertFalse(DataHelper.saveStringInSharedPreferences("rateAnswer", ""));
        assertFalse(DataHelper.saveMapInSharedPreferences("rateCounters", new HashMap<>()));

        // A name with nothing stored under it reads as "", not null.
        assertEquals("", DataHelper.readStringFromSharedPreferences(""));
        assertEquals("", DataHelper.readStringFromSharedPreferences("rateAnswer"));
        // "rateAnswer" was never saved, because its value was empty, so reading it as a map gives
        // an empty map.
        assertTrue(DataHelper.readMapFromSharedPreferences("rateAnswer").isEmpty());
        assertEquals(Collections.singletonMap("wins", 2), DataHelper.readMapFromSharedPreferences("rateCounters"));
    }

    @Test
    public void badJsonReadsAsAnEmptyMap() throws Exception {
        launch();
        // "{wins:" is not complete JSON, so the map read returns an empty map instead of throwing.
        DataHelper.saveStringInSharedPreferences("rateCounters", "{wins:");

        assertTrue(DataHelper.readMapFromSharedPreferences("rateCounters").isEmpty());
    }

    @Test
    public void withoutAContextNothingIsStored() throws Exception {
        launch();
        // With the context set to null, a save reports false and a read returns "".
        useContext(null);

        assertFalse(DataHelper.saveStringInSharedPreferences("rateAnswer", "later"));
        assertEquals("", DataHelper.readStringFromSharedPreferences("rateAnswer"));
    }

    /**
     * DataHelper takes the activity once, when its class loads: in the sandbox that is the first test's activity, which
     * later tests would share, with what it stored. Each test points it at its own game activity.
     */
    private static SoccerStarsActivity launch() throws Exception {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        useContext(activity);
        return activity;
    }

    private static void useContext(Context context) throws Exception {
        // Reflection is needed because _context is a private static field; the null receiver in
        // set works because the field is static.
        Field field = DataHelper.class.getDeclaredField("_context");
        field.setAccessible(true);
        field.set(null, context);
    }
}
