/*
 * The activity's own callbacks drive the work. onCreate starts the game thread and registers with
 * Velsavio. queueEvent posts to the UI looper or the game looper. The lifecycle overrides walk the
 * listener list. The input overrides walk the priority-sorted handlers and then fall back to
 * FragmentActivity.
 */
package com.velsavio.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game activity's base. It owns the game thread, where the Main and GlThread contexts run,
 * tells its listeners of each lifecycle step, and offers key and motion events to its input
 * handlers, highest priority first, until one consumes them.
 */
public class VelsavioAndroidActivity extends FragmentActivity {
    /**
     * Copy-on-write, so a listener can add or remove listeners during a lifecycle loop; that loop
     * still sees the list as it began.
     */
    private final List<AbstractActivityListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<InputHandler> mInputHandlers = new ArrayList<>();
    private final List<Integer> mInputPriorities = new ArrayList<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mGameThread;
    private Handler mGameHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread must be started before getLooper, and the handler must exist before
        // setActivity makes queueEvent reachable.
        mGameThread = new HandlerThread("GameThread");
        mGameThread.start();
        mGameHandler = new Handler(mGameThread.getLooper());
        Velsavio.setActivity(this);
    }

    public void queueEvent(ThreadingContext context, Runnable event) {
        // Only AndroidUi goes to the main looper; Main and GlThread share the game thread, in
        // posting order.
        if (context == ThreadingContext.AndroidUi) {
            mUiHandler.post(event);
        } else {
            mGameHandler.post(event);
        }
    }

    public void addListener(AbstractActivityListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AbstractActivityListener listener) {
        mListeners.remove(listener);
    }

    public void addInputHandler(InputHandler handler, int priority) {
        int index = 0;
        // Skips every priority greater than or equal to the new one, so equal priorities keep
        // registration order. With [10, 5, 5], adding 5 lands at index 3 and adding 7 lands at
        // index 1.
        while (index < mInputPriorities.size() && mInputPriorities.get(index) >= priority) {
            index++;
        }
        mInputHandlers.add(index, handler);
        mInputPriorities.add(index, priority);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners hear start and resume after the framework step, and pause, stop and destroy
        // before it.
        for (AbstractActivityListener listener : mListeners) listener.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AbstractActivityListener listener : mListeners) listener.onResume();
    }

    @Override
    protected void onPause() {
        for (AbstractActivityListener listener : mListeners) listener.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (AbstractActivityListener listener : mListeners) listener.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (AbstractActivityListener listener : mListeners) listener.onDestroy();
        // Clears the static field only if no newer activity has replaced it, so a late destroy
        // leaves that newer activity in place.
        if (Velsavio.getActivity() == this) {
            Velsavio.setActivity(null);
        }
        // quitSafely lets messages that are already due run, then stops; later posts to
        // mGameHandler are not delivered.
        mGameThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        for (InputHandler handler : mInputHandlers) {
            // The first handler that returns true ends the search; lower-priority handlers and the
            // default handling never see the event.
            if (handler.onKeyDown(keyCode, event)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        for (InputHandler handler : mInputHandlers) {
            if (handler.onKeyUp(keyCode, event)) return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        for (InputHandler handler : mInputHandlers) {
            if (handler.onGenericMotionEvent(event)) return true;
        }
        return super.onGenericMotionEvent(event);
    }
}
