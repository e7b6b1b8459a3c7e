/*
 * Tests the game's Helpshift Support wrapper in two ways. Its screen methods pass the game
 * activity and the given ApiConfig on to Helpshift Support. Its private buildApiConfig turns the
 * flat values the engine sends into an ApiConfig. Both tests build configs through the reflective
 * helper at the bottom, which fixes the boolean flags and the prefill text, so they differ only in
 * the contact-us code, the custom map and the tags.
 */
package com.velsavio.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    public void theScreensOpenOnTheGameActivityWithTheEnginesConfig() throws Exception {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("level", 12);
        // Contact-us code 1 maps to NEVER, as the second test's table also shows.
        ApiConfig config = buildApiConfig(1, custom, new String[] {"vip"});

        // The four show calls add four requests in call order, so they are read back from the end
        // of the list, last call first.
        Support.showConversation(config);
        Support.showFAQs(config);
        Support.showFAQSection("s-12", config);
        Support.showSingleFAQ("faq-3", config);

        List<com.helpshift.support.Support.Request> shown = com.helpshift.support.Support.getRequests();
        com.helpshift.support.Support.Request last = shown.get(shown.size() - 1);
        assertEquals("singleFaq", last.screen);
        assertEquals("faq-3", last.id);
        assertSame(activity, last.activity);
        // The same config object reaches Helpshift, not a copy.
        assertSame(config, last.config);
        assertEquals("faqSection", shown.get(shown.size() - 2).screen);
        assertEquals("s-12", shown.get(shown.size() - 2).id);
        assertEquals("faqs", shown.get(shown.size() - 3).screen);
        assertEquals("conversation", shown.get(shown.size() - 4).screen);

        assertEquals(com.helpshift.support.Support.EnableContactUs.NEVER, config.get("EnableContactUs"));
        // true and "Hello" are values the helper passes to buildApiConfig, so these checks show
        // which positional argument feeds which key.
        assertEquals(true, config.get("GotoConversationAfterContactUs"));
        assertEquals("Hello", config.get("ConversationPrefillText"));
        Metadata metadata = (Metadata) config.get("CustomMetadata");
        // The custom map is put into Metadata by reference, with the tags beside it.
        assertSame(custom, metadata.data);
        assertArrayEquals(new String[] {"vip"}, metadata.tags);
    }

    @Test
    public void contactUsCodesMapToHelpshiftModesAndUnknownOnesToAlways() throws Exception {
        // modes[i] is the mode expected for codes[i]. Code 9 lies outside 0 to 3 and falls back to
        // ALWAYS, the same as code 0.
        Integer[] modes = {com.helpshift.support.Support.EnableContactUs.ALWAYS,
                com.helpshift.support.Support.EnableContactUs.NEVER,
                com.helpshift.support.Support.EnableContactUs.AFTER_VIEWING_FAQS,
                com.helpshift.support.Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL,
                com.helpshift.support.Support.EnableContactUs.ALWAYS};
        int[] codes = {0, 1, 2, 3, 9};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(modes[i], buildApiConfig(codes[i], new HashMap<>(), new String[0]).get("EnableContactUs"));
        }
    }

    /** The engine builds the config through JNI, which reaches the private method. */
    private static ApiConfig buildApiConfig(int enableContactUs, HashMap<String, Object> custom, String[] tags)
            throws Exception {
        // The parameter list must match the private signature exactly: an int, six booleans, a
        // String, a HashMap and a String array. Otherwise getDeclaredMethod throws
        // NoSuchMethodException.
        Method build = Support.class.getDeclaredMethod("buildApiConfig", int.class, boolean.class, boolean.class,
                boolean.class, boolean.class, boolean.class, boolean.class, String.class, HashMap.class, String[].class);
        // setAccessible lets the test call the private method. invoke takes null as its target
        // because the method is static.
        build.setAccessible(true);
        return (ApiConfig) build.invoke(null, enableContactUs, true, false, true, false, true, false, "Hello", custom, tags);
    }
}
