package com.ralnerex.android.host;

import backend.BackendServer;

import com.ralnerex.android.control.AppControl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class against the backend stand-in on free ports: started once for the class, the app's control cleaned up after each test. */
public abstract class BackendTestCase {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(0, 0);
        server.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void cleanUp() {
        if (AppControl.isInstanceCreated()) {
            AppControl.getInstance().cleanup();
        }
    }
}
