package com.pelsavio.speed.getter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Stands in for a device on the Wi-Fi that SpeedTestTask's sweep finds: it answers NetBIOS node
 * status queries on ip:137 with one name and the MAC as unit ID, until closed or idle for 30 s.
 */
public class NetbiosHost implements AutoCloseable {
    private final DatagramSocket socket;

    public NetbiosHost(String ip, String name, int... mac) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(ip, 137));
        socket.setSoTimeout(30000);
        Thread thread = new Thread(() -> {
            byte[] query = new byte[50];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(query, query.length);
                    socket.receive(packet);
                    // header, question echo, type NBSTAT, class IN, TTL, length, names, statistics
                    byte[] reply = new byte[57 + 18 + 46];
                    // Every datagram gets this reply whatever it asks, and the socket closes after
                    // 30 s without one, whereas a real host answers only node status queries this
                    // way and keeps answering.
                    System.arraycopy(query, 0, reply, 0, 2);
                    reply[2] = (byte) 0x84;
                    reply[7] = 1;
                    System.arraycopy(query, 12, reply, 12, 34);
                    reply[47] = 0x21;
                    reply[49] = 1;
                    reply[55] = 18 + 47;
                    reply[56] = 1;
                    byte[] padded = String.format("%-15s", name).getBytes("US-ASCII");
                    System.arraycopy(padded, 0, reply, 57, 15);
                    for (int i = 0; i < 6; i++) {
                        reply[75 + i] = (byte) mac[i];
                    }
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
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
