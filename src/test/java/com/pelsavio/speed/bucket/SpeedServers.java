package com.pelsavio.speed.bucket;

import android.os.Looper;

import com.google.firebase.e.a_2;
import com.pelsavio.firebaseutils.config.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowTrafficStats;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays on loopback what the speed test reaches (test/resources/remote_config.json names it):
 * TCP on 127.0.0.1:443 for the pings, and HTTP on 127.0.0.1:80 for the download link, the STS
 * reply and the OSS endpoint's PUTs. Loopback has neither delay nor a bandwidth limit, so a link
 * of 16 KiB per ms, shared by every transfer, paces the bodies, and connects to port 443 of a
 * host given a latency go through a SOCKS relay that answers after that many ms. The device's
 * traffic counters are the bodies' bytes: served ones are received, uploaded ones sent.
 */
public class SpeedServers implements AutoCloseable {
    public static final String HOST = "speedtest.pelsavio.example";
    private static final File RUN_CONFIG = System.getProperty(a_2.FILE_PROPERTY) == null ? null
            : new File(System.getProperty(a_2.FILE_PROPERTY));
    public final AtomicLong received = new AtomicLong();
    public final AtomicLong sent = new AtomicLong();
    private final InetAddress lo = InetAddress.getByName("127.0.0.1");
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ServerSocket ping = new ServerSocket(443, 50, lo);
    private final HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
    private final Map<String, ServerSocket> relays = new ConcurrentHashMap<>();
    private final ProxySelector direct = ProxySelector.getDefault();

    public SpeedServers() throws IOException {
        accept(ping, socket -> { });
        http.setExecutor(pool);
        http.createContext("/", exchange -> {
            byte[] chunk = new byte[16 * 1024];
            if (!String.valueOf(exchange.getRequestHeaders().getFirst("Host")).startsWith(HOST)) {
                exchange.sendResponseHeaders(404, -1); // another job's server
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                InputStream in = exchange.getRequestBody();
                for (int n; (n = in.readNBytes(chunk, 0, chunk.length)) > 0; sent.addAndGet(n)) pace();
                exchange.getResponseHeaders().add("ETag", "\"speed\"");
                exchange.sendResponseHeaders(200, -1);
            } else if (exchange.getRequestURI().getPath().endsWith("sts_api")) {
                byte[] token = "{\"AccessKeyId\":\"STS.id\",\"AccesskeySecret\":\"secret\",\"SecurityToken\":\"token\",\"TokenExpiration\":\"2099-01-01T00:00:00Z\"}".getBytes();
                exchange.sendResponseHeaders(200, token.length);
                exchange.getResponseBody().write(token);
            } else {
                // a large file, cut off by the client when its test window ends
                exchange.sendResponseHeaders(200, 256L << 20);
                OutputStream out = exchange.getResponseBody();
                for (int k = 0; k < 16 * 1024; k++, received.addAndGet(chunk.length)) {
                    pace();
                    out.write(chunk);
                }
            }
            exchange.close();
        });
        http.start();
        latency(HOST, 10);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                ServerSocket relay = "socket".equals(uri.getScheme()) && uri.getPort() == 443 ? relays.get(uri.getHost()) : null;
                return relay == null ? direct.select(uri) : List.of(new Proxy(Proxy.Type.SOCKS, relay.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Connects to port 443 of host take this many ms more (a SOCKS 5 relay to the real server). */
    public void latency(String host, int ms) throws IOException {
        ServerSocket relay = new ServerSocket(0, 50, lo);
        relays.put(host, relay);
        accept(relay, client -> {
            DataInputStream in = new DataInputStream(client.getInputStream());
            in.readFully(new byte[in.readUnsignedShort() & 255]); // version, count of methods, methods
            client.getOutputStream().write(new byte[]{5, 0});
            byte[] request = new byte[10]; // version, connect, 0, IPv4, address, port
            in.readFully(request);
            try (Socket target = new Socket(InetAddress.getByAddress(Arrays.copyOfRange(request, 4, 8)),
                    (request[8] & 255) << 8 | request[9] & 255)) {
                Thread.sleep(ms);
                request[1] = 0;
                client.getOutputStream().write(request);
                in.read();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * Remote config fetches and activates again with this bucket list; null goes back to the
     * run's file (test/resources/remote_config.json, set by the build).
     */
    public static void serveBuckets(String buckets) throws Exception {
        if (RUN_CONFIG == null) throw new IllegalStateException("no remote.config.file");
        RemoteConfigManager.getInstance(); // its first fetch is done
        File file = RUN_CONFIG;
        if (buckets != null) {
            file = File.createTempFile("remote_config", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), new JSONObject(Files.readString(RUN_CONFIG.toPath()))
                    .put("speed_test_bucket_list", buckets).toString());
        }
        System.setProperty(a_2.FILE_PROPERTY, file.getPath());
        a_2.a().a(0L);
        a_2.a().b();
        System.setProperty(a_2.FILE_PROPERTY, RUN_CONFIG.getPath());
    }

    /** Runs the main looper, frames included, until done, with a bound. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Sets the device's traffic counters to the bytes moved so far. */
    public void count() {
        ShadowTrafficStats.setTotalRxBytes((int) received.get());
        ShadowTrafficStats.setTotalTxBytes((int) sent.get());
    }

    private static synchronized void pace() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Handler handler) {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    socket.setSoTimeout(5000);
                    pool.execute(() -> {
                        try (socket) {
                            handler.handle(socket);
                        } catch (IOException ignored) {
                        }
                    });
                } catch (IOException ignored) {
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(direct);
        http.stop(0);
        ping.close();
        for (ServerSocket relay : relays.values()) relay.close();
        pool.shutdownNow();
    }
}
