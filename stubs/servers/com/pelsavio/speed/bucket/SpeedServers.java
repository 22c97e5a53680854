package com.pelsavio.speed.bucket;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelsavio.firebaseutils.config.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Stands in for the speed-test servers that the remote config names (test/resources/remote_config.json),
 * on the loopback address the hosts file gives HOST: TCP on :443 for the pings, HTTP on :80 for the
 * download link, the STS reply and the OSS endpoint's PUTs; serveBuckets plays a fetched config.
 * Loopback has no delay and no bandwidth limit, so one link of 16 KiB per ms paces every body,
 * and a connect to :443 of a host given a latency goes through a SOCKS relay that answers that
 * late. The device's traffic counters are the bodies' bytes (served: received, PUT: sent).
 */
public class SpeedServers implements AutoCloseable {
    public static final String HOST = "speedtest.pelsavio.example";
    private static final String CONFIG = System.getProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    private final AtomicLong received = new AtomicLong(), sent = new AtomicLong();
    private final InetAddress lo = InetAddress.getByName(HOST);
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Closeable> servers = new ArrayList<>();
    private final Map<String, SocketAddress> relays = new ConcurrentHashMap<>();
    private final ProxySelector direct = ProxySelector.getDefault();

    public SpeedServers() throws IOException {
        // Connections to :443 are accepted and closed at once, with none of the TLS handshake a
        // real HTTPS server would do, so a client can time only the connect.
        accept(new ServerSocket(443, 50, lo), socket -> { });
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        servers.add(() -> http.stop(0));
        http.setExecutor(pool);
        http.createContext("/", exchange -> {
            byte[] chunk = new byte[16 * 1024];
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                for (int n; (n = exchange.getRequestBody().readNBytes(chunk, 0, chunk.length)) > 0; sent.addAndGet(n)) pace();
                exchange.sendResponseHeaders(200, -1);
            } else if (path.endsWith("sts_api")) {
                chunk = "{\"AccessKeyId\":\"id\",\"AccesskeySecret\":\"secret\",\"SecurityToken\":\"token\"}".getBytes();
                exchange.sendResponseHeaders(200, chunk.length);
                exchange.getResponseBody().write(chunk);
            } else { // a big file: the client stops reading when its window ends
                // Any path other than sts_api, whatever file it names, gets the same 256 MiB of
                // zeros, where a file server would answer 404 for a name it does not hold.
                exchange.sendResponseHeaders(200, 256L << 20);
                for (int k = 0; k < 16 * 1024; k++, received.addAndGet(chunk.length)) {
                    pace();
                    exchange.getResponseBody().write(chunk);
                }
            }
            exchange.close();
        });
        http.start();
        latency(HOST, 10);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                SocketAddress relay = "socket".equals(uri.getScheme()) && uri.getPort() == 443 ? relays.get(uri.getHost()) : null;
                return relay == null ? direct.select(uri) : List.of(new Proxy(Proxy.Type.SOCKS, relay));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Connects to port 443 of host take ms longer: a SOCKS 5 relay answers only then. */
    public void latency(String host, int ms) throws IOException {
        ServerSocket relay = new ServerSocket(0, 50, lo);
        relays.put(host, relay.getLocalSocketAddress());
        accept(relay, client -> {
            DataInputStream in = new DataInputStream(client.getInputStream());
            in.readFully(new byte[in.readUnsignedShort() & 255]); // version, count of methods, methods
            client.getOutputStream().write(new byte[]{5, 0});
            byte[] request = new byte[10]; // version, connect, 0, IPv4, address, port
            in.readFully(request);
            try (Socket target = new Socket(InetAddress.getByAddress(Arrays.copyOfRange(request, 4, 8)),
                    (request[8] & 255) << 8 | request[9] & 255)) {
                Thread.sleep(ms);
                request[1] = 0; // succeeded
                client.getOutputStream().write(request);
                in.read();
            } catch (InterruptedException ignored) {
            }
        });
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

    private void accept(ServerSocket server, Handler handler) { // each connection on a thread of its own
        servers.add(server);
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
        for (Closeable server : servers) server.close();
        pool.shutdownNow();
    }

    /** Remote config fetches and activates this bucket list; null: the run's file again. */
    public static void serveBuckets(String buckets) throws Exception {
        RemoteConfigManager.getInstance(); // its own first fetch is done
        File file = new File(CONFIG);
        if (buckets != null) {
            file = File.createTempFile("remote_config", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), new JSONObject(Files.readString(Path.of(CONFIG)))
                    .put("speed_test_bucket_list", buckets).toString());
        }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig.getInstance().fetch(0L);
        FirebaseRemoteConfig.getInstance().activateFetched();
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, CONFIG);
    }
}
