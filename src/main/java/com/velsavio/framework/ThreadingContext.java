package com.velsavio.framework;

/**
 * Where a queued event runs: AndroidUi on the UI thread; Main and GlThread on the game thread,
 * where the engine's loop runs.
 */
public enum ThreadingContext {
    AndroidUi,
    Main,
    GlThread
}
