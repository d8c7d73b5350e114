package com.weltero.dict;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test, waits (10 s at most) until the server calls that earlier tests left running have
 * ended. OkHttp names a thread "OkHttp <url>" while it runs a call, and Retrofit posts the reply to
 * the main looper before that ends; Robolectric clears the main looper right after this, so no
 * earlier test's reply reaches the next test.
 */
public class EarlierCalls implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 10000;
        while (running() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean running() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }
}
