/*
 * Stand-in for the broker's servers, which can't be had: one small program that serves, on this
 * machine, every host the app calls (see stubs/hosts and PROTOCOL.md) from its own data files.
 *
 * Run:   java -cp stubs/server/target/classes stubserver.StubServer [dataDir] [--seconds N]
 *        (stops on Ctrl-C / SIGTERM, or after N seconds)
 * Tests: StubServer s = StubServer.start(Path.of("stubs/server/data")); ... s.stop();
 *        with -Djdk.net.hosts.file=stubs/hosts and the trust store of trustStore(). One server runs
 *        in a JVM: start() returns it to every caller, whatever class loader the caller's copy has.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StubServer {
    private static StubServer running;

    /** Reads a 3DES request body of the trade gateway (UserLogin, ChangePassword, DeviceBind*, Biom*, Passkey*...). */
    public interface BodyDecoder {
        String decode(String body) throws Exception;
    }

    /**
     * The app's own decoding of those bodies (crypto.TextCipher), handed in where the server is started in the app's
     * JVM; the stand-in has no key. Without it (a run on its own) those bodies can't be read and are refused.
     */
    static volatile BodyDecoder decoder;

    private final Data data;
    private final State state;
    private final Http.Router router = new Http.Router();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private final Feeds feeds;
    private final Tls tls;
    /** The server started by the system class loader, when this copy of the class is another loader's. */
    private final Object delegate;

    /**
     * A handle on the server that the system class loader's copy of this class runs, so that test
     * sandboxes with class loaders of their own (Robolectric) share one server in the JVM.
     */
    private StubServer(Object delegate) {
        this.delegate = delegate;
        data = null;
        state = null;
        feeds = null;
        tls = null;
    }

    private StubServer(Path dataDir) throws IOException {
        delegate = null;
        data = new Data(dataDir);
        state = new State(data);
        Quotes quotes = new Quotes(data);
        new Portal(data, state).register(router);
        new Trade(data, state).register(router);
        new SignIn(data, state).register(router);
        quotes.register(router);
        new Corporate(data).register(router);
        new Connect(data).register(router);
        router.prefix("/", req -> req.path.endsWith(".php") ? quotes.quotePage(req) : null);
        Path base = dataDir.toAbsolutePath().getParent();
        String web = data.setting("listen.web", "127.0.0.2");
        tls = new Tls(Path.of(System.getProperty("stub.tlsDir", base.resolve("target/tls").toString())),
                Path.of(System.getProperty("stub.hostsFile", base.getParent().resolve("hosts").toString())), web);
        feeds = new Feeds(data, state, quotes);
    }

    /** Hands the server (this JVM's, for its later starts too) the app's decoding of the 3DES request bodies. */
    public static void decodeBodiesWith(BodyDecoder d) {
        decoder = d;
    }

    /** Starts the server (once per JVM; a later call, from any class loader, returns the running one). */
    public static synchronized StubServer start(Path dataDir) throws IOException {
        if (running != null) return running;
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != system) {
            try {
                Class<?> c = Class.forName(StubServer.class.getName(), true, system);
                if (c != StubServer.class) {
                    running = new StubServer(c.getMethod("start", Path.class).invoke(null, dataDir));
                    return running;
                }
            } catch (ClassNotFoundException e) {
                // not on the system class path: the server runs in this class loader
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        StubServer s = new StubServer(dataDir);
        try {
            s.bind();
        } catch (IOException | RuntimeException e) {
            s.stopAll();
            throw e;
        }
        running = s;
        return s;
    }

    private void bind() throws IOException {
        InetAddress web = InetAddress.getByName(data.setting("listen.web", "127.0.0.2"));
        for (int port : ports("listen.http")) {
            HttpServer h = HttpServer.create(new InetSocketAddress(web, port), 64);
            servers.add(h);
        }
        HttpsConfigurator conf = new HttpsConfigurator(tls.context());
        for (int port : ports("listen.https")) {
            HttpsServer h = HttpsServer.create(new InetSocketAddress(web, port), 64);
            h.setHttpsConfigurator(conf);
            servers.add(h);
        }
        for (HttpServer h : servers) {
            h.createContext("/", router::handle);
            h.setExecutor(pool);
            h.start();
        }
        feeds.start(data.setting("listen.feed", "127.0.0.1"), ports("listen.feed.ports"), web.getHostAddress(),
                data.settingInt("listen.preipo", 18002));
    }

    private List<Integer> ports(String key) {
        List<Integer> out = new ArrayList<>();
        for (String p : data.setting(key, "").split(",")) {
            if (!p.isBlank()) out.add(Integer.parseInt(p.trim()));
        }
        return out;
    }

    /** The trust store (PKCS12, password "changeit") that lets the app's TLS calls through. */
    public Path trustStore() {
        return delegate != null ? (Path) call("trustStore") : tls.trustStore;
    }

    private Object call(String method) {
        try {
            return delegate.getClass().getMethod(method).invoke(delegate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests served so far ("METHOD host/path -> status"), newest last. */
    @SuppressWarnings("unchecked")
    public List<String> requests() {
        if (delegate != null) return (List<String>) call("requests");
        synchronized (router.log) {
            return new ArrayList<>(router.log);
        }
    }

    /** The passcode the latest DeviceBind sent by SMS (or DeviceBindGenMasterDevicePasscode gave), not yet used; or null. */
    public String passcode() {
        if (delegate != null) return (String) call("passcode");
        synchronized (state) {
            return state.passcode;
        }
    }

    /** Command lines the TCP feeds received so far. */
    @SuppressWarnings("unchecked")
    public List<String> feedCommands() {
        if (delegate != null) return (List<String>) call("feedCommands");
        return new ArrayList<>(feeds.log);
    }

    public synchronized void stop() {
        synchronized (StubServer.class) {
            if (delegate != null) call("stop");
            else stopAll();
            if (running == this) running = null;
        }
    }

    private void stopAll() {
        for (HttpServer h : servers) h.stop(0);
        feeds.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("stubs/server/data");
        long seconds = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--seconds")) seconds = Long.parseLong(args[++i]);
            else dir = Path.of(args[i]);
        }
        StubServer s = start(dir);
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        System.out.println("stand-in server running from " + dir.toAbsolutePath() + "; trust store " + s.trustStore());
        if (seconds > 0) {
            if (!done.await(seconds, TimeUnit.SECONDS)) s.stop();
        } else {
            done.await();
        }
    }
}
