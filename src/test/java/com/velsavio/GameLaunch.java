package com.velsavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.inapppurchases.InAppPurchases;
import com.velsavio.inapppurchases.providers.StubProvider;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.NativeCalls;

/** Launches the game activity as Android does, with the engine stand-in's record cleared. */
public final class GameLaunch {
    public static ActivityController<SoccerStarsActivity> launch() {
        reset();
        return Robolectric.buildActivity(SoccerStarsActivity.class).setup();
    }

    /** Static state outlives a test in Robolectric's sandbox: InAppPurchases keeps its first provider. */
    public static void reset() {
        NativeCalls.clear();
        try {
            Field provider = InAppPurchases.class.getDeclaredField("sProvider");
            provider.setAccessible(true);
            provider.set(null, new StubProvider());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is queued on the game thread now. */
    public static void drainGameThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Velsavio.queueEvent(ThreadingContext.Main, done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("game thread is stuck");
    }

    /** Runs what the main looper has due in the next 100 ms of its clock, then what that queued on the game thread. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drainGameThread();
    }

    /** The arguments of the one call of that name the engine stand-in got, which ran on the game thread. */
    public static List<Object> onlyNative(String name) {
        List<NativeCalls.Call> calls = NativeCalls.named(name);
        if (calls.size() != 1) throw new AssertionError("not one call " + name + "; got " + NativeCalls.all());
        if (!calls.get(0).thread.equals("GameThread")) throw new AssertionError(name + " ran on " + calls.get(0).thread);
        return calls.get(0).args;
    }

    /** Lets the main looper's clock run until the engine stand-in gets that call, for up to 10 s of it. */
    public static NativeCalls.Call awaitNative(String name) throws InterruptedException {
        for (int step = 0; step < 1000; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            NativeCalls.Call call = NativeCalls.await(name, 5);
            if (call != null) return call;
        }
        throw new AssertionError("no native call " + name + "; got " + NativeCalls.all());
    }
}
