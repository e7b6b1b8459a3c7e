/*
 * Tests ScriptSystem's global id. generateGlobalId returns a canonical UUID string, and
 * triggerGlobalIdJNICall sends it to the engine as setGlobalIdJNI on the game thread. init sends
 * the id and calls the interface once, but only while the static mUSE_SOCKET_BROKER flag is set.
 * The flag is cleared after each test so that it does not carry over.
 */
package com.velsavio.scriptsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsavio.GameLaunch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class ScriptSystemTest {
    private final AtomicInteger labels = new AtomicInteger();
    /**
     * The lambda stands in for the interface's single method and counts its calls in labels.
     */
    private final ScriptSystemInterface ssi = labels::incrementAndGet;

    @After
    public void noBroker() {
        // The static flag would otherwise stay set for every test that runs later in the same
        // class loader.
        ScriptSystem.mUSE_SOCKET_BROKER = false;
    }

    @Test
    public void theGeneratedIdReachesTheEngineOnTheGameThread() throws Exception {
        GameLaunch.launch();
        String id = ScriptSystem.generateGlobalId();

        ScriptSystem.triggerGlobalIdJNICall();

        NativeCalls.Call call = GameLaunch.awaitNative("setGlobalIdJNI");
        // Parsing the id back with UUID.fromString and printing it again only gives the same text
        // for a canonical UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, call.arg(0));
        // NativeCalls records the name of the thread each call arrived on.
        assertEquals("GameThread", call.thread);
    }

    @Test
    public void initSendsTheIdAndAddsTheLabelOnlyWithTheSocketBroker() throws Exception {
        GameLaunch.launch();
        ScriptSystem.init(ssi);
        // Draining first means any queued call would already be recorded before the test checks
        // that there is none.
        GameLaunch.drainGameThread();
        assertTrue(NativeCalls.named("setGlobalIdJNI").isEmpty());
        assertEquals(0, labels.get());

        ScriptSystem.mUSE_SOCKET_BROKER = true;
        // The id is generated before init so the test knows which value init sends.
        String id = ScriptSystem.generateGlobalId();
        ScriptSystem.init(ssi);

        assertEquals(id, GameLaunch.awaitNative("setGlobalIdJNI").arg(0));
        assertEquals(1, labels.get());
    }
}
