package com.pelsavio.freetmms.gmobi.wifisecurity.network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stands in for the public-IP page that NetworkUtils.getPublicIp reads (2018.ip138.com), on port 80
 * of the loopback address the hosts file gives that name.
 */
public class PublicIpPage implements AutoCloseable {
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("2018.ip138.com"), 80), 0);

    /** Answers /ic.asp with the status and the body given, in gb2312, where %s is the caller's address. */
    public PublicIpPage(int status, String body) throws IOException {
        server.createContext("/ic.asp", exchange -> {
            byte[] bytes = String.format(body, exchange.getRemoteAddress().getAddress().getHostAddress()).getBytes("gb2312");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
