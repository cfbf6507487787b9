package com.bokecc.stubs;

import com.bokecc.AppCore;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in servers, not the real services: one HTTP server on 127.0.0.1 answers for every server address
 * the code names (each stand-in registers the paths it serves). Starting it points the app's one server
 * address setting (AppCore.SERVER_ADDRESS_PROPERTY) at it.
 */
public final class StubServers {

    private static HttpServer server;

    private StubServers() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            // The app runs on Robolectric's Android: Retrofit and OkHttp take their Android paths (callbacks
            // posted to the main looper) only on a VM named as Android's.
            System.setProperty("java.vm.name", "Dalvik");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            BackendStub.install(server);
            VodCloudStub.register(server);
            LiveCloudStub.register(server);
            ReplayCloudStub.register(server);
            server.start();
        }
        System.setProperty(AppCore.SERVER_ADDRESS_PROPERTY, address());
        return address();
    }

    public static String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
