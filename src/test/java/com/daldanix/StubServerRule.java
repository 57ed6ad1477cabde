/*
 * Starts a new server with the default data on the fixed default port before each test and stops
 * it after. The static await lets a test drive the main looper until a condition on the app holds.
 */
package com.daldanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldanix.stubserver.BeemStubServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Runs a fresh replacement server (stubs/, with its data) on the port the app's settings name,
 * for each test; await() runs the main looper until the app's background work has answered.
 */
public class StubServerRule extends ExternalResource {

    public BeemStubServer server;

    @Override
    protected void before() throws Throwable {
        server = new BeemStubServer(new File(BeemStubServer.DEFAULT_DATA));
        // the port is shared with other test runs on this machine: wait (3 min at most) for it
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(200)) {
            try {
                // start throws BindException while another run holds the port; the loop retries
                // every 200 ms and rethrows once 180000 ms have passed, so the test fails before
                // it begins.
                server.start(BeemStubServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (30 s at most, then fails). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs only what is already due on the main looper; the 20 ms sleep gives
            // background threads time to post their replies before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
