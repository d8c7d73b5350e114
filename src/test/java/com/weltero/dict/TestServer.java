package com.weltero.dict;

import com.weltero.dict.server.DictServer;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Starts the replacement server (stubs/server) in this JVM on a free 127.0.0.1 port and points the
 * app at it. Call start() before the app's ApiRetrofit class is first loaded, e.g. in @BeforeClass.
 * Robolectric loads test classes anew per sandbox, so "started" is kept in a system property, not
 * in a static field.
 */
public final class TestServer {
    private static final String STARTED = "dict.test.server";

    private TestServer() {
    }

    /** The server's address, e.g. http://127.0.0.1:40123/; it is started once per JVM. */
    public static synchronized String start() {
        String server = System.getProperty(STARTED);
        if (server == null) {
            try {
                server = DictServer.start(0, Paths.get("stubs/server/seed.txt")).getServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(STARTED, server);
            System.setProperty("dict.server", server);
        }
        return server;
    }

    /** The last SMS code the server sent to the phone, or null. */
    public static String lastCode(String phone) {
        return System.getProperty(DictServer.CODE_PROPERTY + phone);
    }
}
