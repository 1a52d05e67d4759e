/*
 * Stand-in for the app's backend (the server behind retrofit/RetrofitService.kt), which cannot be
 * had: a small HTTP server on this machine that answers the app's endpoints from its own store,
 * in the app's envelope {"code": 0, "msg": "...", ...}. Each group of endpoints is a class named
 * *Endpoints in com.dorvelio.xqwk.backend.endpoints (one file per part of the app); the server
 * finds and registers them all at start.
 *
 * Run: java -cp <app test class path> com.dorvelio.xqwk.backend.BackendServer [port]
 * (default port 8088, or the system property xqwk.backend.port; the store is kept in memory and,
 * with -Dxqwk.backend.store=FILE, saved to and loaded from FILE).
 */
package com.dorvelio.xqwk.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class BackendServer {

    public static final int DEFAULT_PORT = 8088;
    static final String ENDPOINTS_PACKAGE = "com.dorvelio.xqwk.backend.endpoints";

    private final Store store;
    private final Router router = new Router();
    private HttpServer server;

    public BackendServer(Store store) {
        this.store = store;
        for (Endpoints endpoints : findEndpoints()) {
            endpoints.register(router, store);
            store.addSeeder(endpoints);
        }
    }

    public BackendServer() {
        this(new Store());
    }

    public Store getStore() {
        return store;
    }

    public Router getRouter() {
        return router;
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", router);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** The API root the app's Constant.BASE_URL should point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every *Endpoints class of the endpoints package, in name order. */
    static List<Endpoints> findEndpoints() {
        TreeSet<String> names = new TreeSet<>();
        String path = ENDPOINTS_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> urls = BackendServer.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            addName(names, f.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
                            addName(names, name.substring(path.length() + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list " + ENDPOINTS_PACKAGE, e);
        }
        List<Endpoints> list = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(ENDPOINTS_PACKAGE + "." + name);
                if (Endpoints.class.isAssignableFrom(c) && !c.isInterface()) {
                    list.add((Endpoints) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + name, e);
            }
        }
        return list;
    }

    private static void addName(TreeSet<String> names, String file) {
        if (file.endsWith("Endpoints.class") && !file.contains("$")) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("xqwk.backend.port", DEFAULT_PORT);
        String storeFile = System.getProperty("xqwk.backend.store");
        final Store store = storeFile == null ? new Store() : Store.load(new File(storeFile));
        final BackendServer backend = new BackendServer(store);
        backend.start(port);
        System.out.println("[backend] listening on " + backend.baseUrl() + " with " + backend.router.routeCount() + " endpoints");
        if (storeFile != null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> store.save(new File(storeFile))));
        }
        Thread.currentThread().join();
    }

    /** Prints a line to the server's log (stdout). */
    public static void log(String message) {
        System.out.println("[backend] " + message);
    }

}
