package com.ixvovo.application.mtktest;

import com.ixvovo.application.i4seasonUtil.Constant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A bare telnet session to the camera (Constant.CAMERA_HOST, port 23), used only to write a MAC
 * address (a test nothing starts). The command the camera expects for it is not visible in the
 * app; the octets are sent as one line "xx:xx:xx:xx:xx:xx".
 */
public class TelnetUtil {

    private static final int TELNET_PORT = 23;

    public void writeMac(String[] mac) throws IOException {
        try (Socket socket = new Socket(Constant.CAMERA_HOST, TELNET_PORT)) {
            OutputStream out = socket.getOutputStream();
            out.write((String.join(":", mac) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
