package com.zenvaria.app.readingpen.booyue;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** A test class run against the server replacement: one server for the class, the app pointed at it. */
public abstract class ServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("booyue.server");
        server.stop();
    }
}
