package com.ixvovo.application.mtktest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A bare telnet session to a test camera, used only to write a MAC address (a test nothing
 * starts). The command the camera expects for it is not visible in the app; the octets are sent
 * as one line "xx:xx:xx:xx:xx:xx".
 */
public class TelnetUtil {

    private final String mHost;
    private final int mPort;

    public TelnetUtil(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void writeMac(String[] mac) throws IOException {
        try (Socket socket = new Socket(mHost, mPort)) {
            OutputStream out = socket.getOutputStream();
            out.write((String.join(":", mac) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
