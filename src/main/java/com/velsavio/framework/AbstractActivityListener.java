package com.velsavio.framework;

/**
 * Hears the game activity's lifecycle once added with Velsavio.addListener. Each step does nothing
 * unless overridden.
 */
public abstract class AbstractActivityListener {
    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}
}
