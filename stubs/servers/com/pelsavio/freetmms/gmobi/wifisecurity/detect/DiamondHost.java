package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Stands in for a host on the Wi-Fi that DiamondProbe asks: it answers each request on ip:24313
 * with the reply given, until closed.
 */
public class DiamondHost implements AutoCloseable {
    private final DatagramSocket socket;

    public DiamondHost(String ip, String reply) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(ip, 24313));
        Thread thread = new Thread(() -> {
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            try {
                while (true) {
                    socket.receive(request);
                    socket.send(new DatagramPacket(reply.getBytes(), reply.length(), request.getSocketAddress()));
                }
            } catch (IOException e) {
                socket.close();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        socket.close();
    }
}
