/*
 * Base class for probes that use one UDP socket. Subclasses supply the host, port and payload.
 * sendRequest builds a fresh payload and resolves the host on each send, and receive blocks up to
 * the socket timeout, reading into one shared 1024-byte buffer. After closeSocket, further sends
 * or receives fail.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public abstract class UdpProbe {
    private byte[] request;
    private DatagramSocket socket;
    /**
     * Reused by every receive, so the data array of a returned packet is overwritten by the next
     * receive.
     */
    private byte[] receiveBuffer = new byte[1024];

    protected UdpProbe() throws SocketException {
        socket = new DatagramSocket();
        // The default receive timeout is 1000 ms.
        socket.setSoTimeout(1000);
    }

    protected UdpProbe(int soTimeout) throws SocketException {
        socket = new DatagramSocket();
        socket.setSoTimeout(soTimeout);
    }

    protected void sendRequest() throws IOException {
        request = buildPayload();
        // Calls buildPayload, getHost and getPort again on each send, so changing the host between
        // sends retargets the probe.
        DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName(getHost()), getPort());
        socket.send(packet);
    }

    protected DatagramPacket receive() throws IOException {
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        socket.receive(packet);
        return packet;
    }

    protected void closeSocket() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Subclasses return the destination host; it is resolved with InetAddress.getByName on each
     * send.
     */
    public abstract String getHost();

    public abstract int getPort();

    public abstract byte[] buildPayload();
}
