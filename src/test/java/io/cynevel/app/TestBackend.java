/*
 * Keeps one started backend in a static field, so an @After method can stop it. Port 0 lets the
 * system choose a free port. Both the http and https path parameters point the API client at the
 * server's address. stop() skips the server when none was started, but it always resets the paid
 * state.
 */
package io.cynevel.app;

import io.cynevel.backend.BackendServer;

/**
 * Starts the backend replacement (stubs/backend) on a free port and points the running app at it.
 */
public class TestBackend {
    private static BackendServer server;

    public static BackendServer start() {
        server = BackendServer.start(0);
        TFApplication.apiClient.addPathParam("http", server.baseUrl());
        TFApplication.apiClient.addPathParam("https", server.baseUrl());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        BackendServer.setPaid(false);
    }
}
