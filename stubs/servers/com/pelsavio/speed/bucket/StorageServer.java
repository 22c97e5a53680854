package com.pelsavio.speed.bucket;

import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the storage server that CloudTransferHelper downloads the OUI database from
 * (firebasestorage.googleapis.com), on port 443 of the loopback address the hosts file gives that
 * name, over TLS with a certificate of the CA the JVM trusts: /v0/b/BUCKET/o/NAME answers the file
 * stubs/servers/storage/NAME.
 */
public class StorageServer implements AutoCloseable {
    public static final String HOST = "firebasestorage.googleapis.com";
    private final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
    /** When not negative, the connection drops after this many bytes of a file, as a failing network's would. */
    public volatile int cut = -1;

    public StorageServer() throws Exception {
        https.setHttpsConfigurator(new HttpsConfigurator(LoopbackInternet.serverContext(LoopbackInternet.ca(), HOST)));
        https.createContext("/v0/b/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the object name after /o/ picks the file, and the bucket and the query are
            // ignored, whereas Firebase Storage answers the object's metadata as JSON unless
            // alt=media is asked.
            File file = new File("stubs/servers/storage", path.substring(path.indexOf("/o/") + 3));
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, cut < 0 ? body.length : cut);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        https.start();
    }

    @Override
    public void close() {
        https.stop(0);
    }
}
