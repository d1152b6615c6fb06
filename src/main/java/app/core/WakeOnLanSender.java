/*
 * Builds a 102-byte magic packet from a six-group MAC address and sends it once as a UDP datagram,
 * with broadcast enabled, to the given host and port.
 */
package app.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends the Wake-on-LAN magic packet: six 0xFF bytes, then the MAC address sixteen times. */
public final class WakeOnLanSender {
    private WakeOnLanSender() {
    }

    public static void send(int port, String mac, String ip) throws IOException {
        // Colons or hyphens may separate the groups, so "aa:bb:cc:dd:ee:ff" and
        // "aa-bb-cc-dd-ee-ff" both give six hex groups.
        String[] hex = mac.split("[:-]");
        if (hex.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address " + mac);
        }
        // 6 + 16 * 6 = 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i++) {
            // (i - 6) % 6 cycles through the six groups, so bytes 6, 12 and 18 all get group 0. A
            // group that is not hex makes parseInt throw NumberFormatException.
            packet[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without SO_BROADCAST the socket may not send to a broadcast address such as
            // 255.255.255.255.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), port));
        }
    }
}
