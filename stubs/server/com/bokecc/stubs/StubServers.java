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
            // The app runs on Robolectric's Android: Retrofit posts its callbacks to the main looper, as on a
            // device, only when it first looks at a VM named as Android's. OkHttp keeps its JVM platform (its
            // Android platform's TLS calls don't run on this host), so the name is put back at once.
            String vmName = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, StubServers.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vmName);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            BackendStub.install(server);
            CourseRoutes.registerImages(server);
            server.createContext("/uploads/", OrderRoutes::serveUpload);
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
