/*
 * JUnit rule that keeps the FileServer returned by start() and stops it after the test, pass or
 * fail; if start() was never called, nothing is stopped. A second start() replaces the field, so
 * only the latest server is stopped.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

import stubserver.FileServer;

/** The stand-in server for one test: started over a folder with the app's URL settings pointed at it, stopped after. */
public class StandInServer extends ExternalResource {
    private FileServer server;

    /**
     * Port 0 leaves the choice of port to the server.
     */
    public FileServer start(File folder) throws IOException {
        return start(folder, 0);
    }

    public FileServer start(File folder, int port) throws IOException {
        server = TestSupport.startServer(folder, port);
        return server;
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
    }
}
