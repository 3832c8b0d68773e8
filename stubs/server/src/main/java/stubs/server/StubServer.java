package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's remote servers: one HTTP listener on port 80 for each host named in
 * stubs/hosts (each on its own loopback address), dispatching by Host header and path to the
 * handlers that modules register. Started once per JVM, by the tests and by the start command.
 */
public final class StubServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request req) throws Exception;
    }

    /** A group of routes (one server or area); listed in MODULES. */
    public interface Module {
        void register(StubServer server);
    }

    private static final List<Module> MODULES = new ArrayList<>();

    static {
        MODULES.add(new ConfigModule());
        MODULES.add(new StatModule());
        MODULES.add(new ChatModule());
        MODULES.add(new AccountModule());
        MODULES.add(new ProfileModule());
        MODULES.add(new MatchModule());
        MODULES.add(new PushModule());
        MODULES.add(new NewsModule());
        MODULES.add(new LeagueModule());
        MODULES.add(new TeamModule());
        MODULES.add(new PostsModule());
        MODULES.add(new MatchManageModule());
        MODULES.add(new FinanceModule());
    }

    private static final StubServer INSTANCE = new StubServer();
    private static final Object LOCK = new Object();
    private static final Map<String, InetAddress> HOSTS = new LinkedHashMap<>();
    private static final Map<InetAddress, String> NAMES = new LinkedHashMap<>();
    private static final Set<String> NO_HTTP = Collections.synchronizedSet(new HashSet<>());
    private static final Map<String, Map<String, Handler>> EXACT = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Handler>> PREFIX = new ConcurrentHashMap<>();
    private static final List<Request> LOG = Collections.synchronizedList(new ArrayList<>());
    private static final List<HttpServer> SERVERS = new ArrayList<>();
    private static final Store STORE = new Store();
    private static ExecutorService pool;
    private static boolean started;

    private StubServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        List<HttpServer> bound = new ArrayList<>();
        try {
            readHosts();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            route("localhost", "/ping", req -> Response.text("pong"));
            routePrefix("images.example", "/u/", req -> {
                byte[] data = STORE.<String, byte[]>map("uploads").get(req.path().substring(3));
                return data == null ? Response.notFound()
                        : Response.bytes(data, URLConnection.guessContentTypeFromName(req.path()));
            });
            for (Module m : MODULES) {
                m.register(INSTANCE);
            }
            for (Map.Entry<InetAddress, String> e : NAMES.entrySet()) {
                if (!NO_HTTP.contains(e.getValue())) {
                    bound.add(HttpServer.create(new InetSocketAddress(e.getKey(), 80), 50));
                }
            }
            listen(bound);
            started = true;
        } catch (IOException e) {
            for (HttpServer s : bound) {
                s.stop(0);
            }
            throw new IllegalStateException("stub servers could not start (port 80 needs root): " + e, e);
        }
    }

    /** The start command: brings the servers up and keeps them running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub servers listening: " + NAMES);
        new CountDownLatch(1).await();
    }

    public static void route(String host, String path, Handler h) {
        EXACT.computeIfAbsent(host.toLowerCase(), k -> new ConcurrentHashMap<>()).put(path, h);
    }

    public static void routePrefix(String host, String prefix, Handler h) {
        PREFIX.computeIfAbsent(host.toLowerCase(), k -> new ConcurrentHashMap<>()).put(prefix, h);
    }

    public static Store store() {
        return STORE;
    }

    public static List<Request> requests() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    public static void clearRequests() {
        LOG.clear();
    }

    /** Keeps an uploaded file and returns the URL that serves it back. */
    public static String saveUpload(byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "jpg" : fileName.substring(dot + 1).toLowerCase();
        String name = STORE.nextId("upload") + "." + ext;
        STORE.<String, byte[]>map("uploads").put(name, data);
        return "http://images.example/u/" + name;
    }

    /** The loopback address stubs/hosts gives the host, for modules that open their own sockets. */
    public static InetAddress address(String host) {
        return HOSTS.get(host.toLowerCase());
    }

    /** Called from Module.register: the module serves this host's port 80 itself (no HTTP listener). */
    public static void keepHttpOff(String host) {
        NO_HTTP.add(host.toLowerCase());
    }

    /**
     * Called from Module.register for a host whose port 80 the module serves itself (raw TCP): each
     * connection accepted there is handed to serve in a daemon thread of its own.
     */
    public static ServerSocket serveRaw(String host, String name, Consumer<Socket> serve) {
        keepHttpOff(host);
        ServerSocket server;
        try {
            server = new ServerSocket(80, 50, address(host));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        daemon(name, () -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(name + "-peer", () -> serve.accept(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Adds an HTTPS listener on port 443 of the host's address, with the same routes. */
    public static synchronized void addHttps(String host, SSLContext context) throws IOException {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address(host), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(context));
        listen(List.of(s));
    }

    private static void readHosts() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String[] f = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
            if (f.length < 2) {
                continue;
            }
            InetAddress addr = InetAddress.getByName(f[0]);
            for (int i = 1; i < f.length; i++) {
                HOSTS.put(f[i].toLowerCase(), addr);
                NAMES.putIfAbsent(addr, f[i].toLowerCase());
            }
        }
    }

    // Started from a daemon thread so that the dispatcher threads do not keep a test JVM alive.
    private static void listen(List<? extends HttpServer> servers) {
        Thread t = new Thread(() -> {
            for (HttpServer s : servers) {
                s.createContext("/", StubServer::serve);
                s.setExecutor(pool);
                s.start();
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        SERVERS.addAll(servers);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = NAMES.get(ex.getLocalAddress().getAddress());
            } else if (host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Request req = new Request(ex.getRequestMethod(), host.toLowerCase(), ex.getRequestURI(),
                    ex.getRequestHeaders(), in.readAllBytes());
            Response res;
            synchronized (LOCK) {
                Handler h = find(req.host(), req.path());
                try {
                    res = h == null ? Response.notFound() : h.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Response.text(e.toString()).status(500);
                }
            }
            req.status = res.status();
            LOG.add(req);
            if (res.status() == 404) {
                System.err.println("stub server 404: " + req);
            }
            for (String[] h : res.headers()) {
                ex.getResponseHeaders().add(h[0], h[1]);
            }
            if (res.contentType() != null) {
                ex.getResponseHeaders().set("Content-Type", res.contentType());
            }
            byte[] body = res.body();
            ex.sendResponseHeaders(res.status(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static Handler find(String host, String path) {
        Map<String, Handler> exact = EXACT.get(host);
        Handler h = exact == null ? null : exact.get(path);
        Map<String, Handler> prefix = PREFIX.get(host);
        if (h == null && prefix != null) {
            String best = null;
            for (String p : prefix.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            h = best == null ? null : prefix.get(best);
        }
        return h;
    }
}
