package com.velsavio.baconcppwrapper;

import android.app.Activity;

import com.velsavio.GameLaunch;
import com.velsavio.baconandroidsdk.internal.datadog.DatadogEmitter;

import org.junit.After;
import org.junit.Before;

import server.BaconServer;

/** The game launched with the privacy backend's stand-in as its server, as each privacy SDK test starts. */
public abstract class BaconGame {
    protected BaconServer server;
    protected Activity activity;

    @Before
    public void launchWithBackend() throws Exception {
        server = BaconServer.start();
        DatadogEmitter.setBaseUrl(server.url());
        activity = GameLaunch.launch().get();
    }

    @After
    public void stopBackend() {
        server.close();
    }
}
