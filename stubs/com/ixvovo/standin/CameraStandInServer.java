/*
 * Serves a loopback TCP command port and an HTTP CGI port from one object. Its synchronized blocks
 * guard the shared flash bytes, SSID, LED value and lazily built frame streams. start() calls
 * stop() first, so a second start replaces the running servers. Each TCP connection gets its own
 * daemon thread, which reads one request up to CRLF CRLF, answers it and closes. HTTP requests are
 * routed by path in serveHttp, and both ports carry flash content as upper-case hex.
 */
package com.ixvovo.standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in camera server on loopback (127.0.0.1 only), for runs without a WiFi camera:
 * <ul>
 * <li>TCP (the command port, 7070 on the camera): the Baishiwei camera protocol BWSocket/TcpCenter
 * speak. One request per connection, "COMMAND /webcam APPO/1.0" with optional "key:value" lines,
 * ended by an empty line; the answer is "APPO/1.0 &lt;code&gt; &lt;status&gt;" with "KEY:value"
 * lines, then the server closes. GETINFO gives CHIP, VENDOR, VERSION and SSID; RFLASH gives the
 * flash content as hex in DATA; WFLASH stores the hex in "data"; SETSSID stores "ssid"; RESETNET,
 * ROTATEIMG, RECSTART and RECSTOP are acknowledged.</li>
 * <li>HTTP (port 80 on the camera): the cheap camera's CGI, which the rcipcam stand-in library and
 * the app ask. get_properties.cgi gives the firmware version (property camera.standin.fw) and the
 * camera streams' sizes, get_license.cgi the flash content as hex, set_license.cgi stores the given
 * hex, snapshot.cgi?channel=N gives the next JPEG frame of stream N (StandInFrames),
 * ptz_control.cgi?action=0&amp;param=N sets the light (the MOTOR action) that get_status.cgi reports
 * as "led"; other answers are JSON.</li>
 * </ul>
 * Both flashes start erased (all 0xFF), so they hold no valid licence until something is written.
 */
public class CameraStandInServer {
    private static final String TAG = "CameraStandInServer";
    private static final int FLASH_SIZE = 128;
    private static final String PROTOCOL = "APPO/1.0";
    private static final String PATH = "/webcam";
    private static final int MAX_REQUEST = 64 * 1024;
    private static final int[][] CAMERA_STREAMS = {{1280, 720}, {1280, 712}};
    /** The cheap camera's firmware version (get_properties.cgi), "1.0.0" when the property is not set. */
    public static final String PROP_FIRMWARE = "camera.standin.fw";
    private static final int PTZ_MOTOR = 0;

    private ServerSocket mTcpServer;
    private Thread mTcpThread;
    private HttpServer mHttpServer;

    private byte[] mTcpFlash = erasedFlash();
    private String mSsid = "StandInCamera";
    private byte[] mHttpFlash = erasedFlash();
    private final StandInFrames[] mStreams = new StandInFrames[CAMERA_STREAMS.length];
    private int mLed;

    private static byte[] erasedFlash() {
        byte[] flash = new byte[FLASH_SIZE];
        Arrays.fill(flash, (byte) 0xFF);
        return flash;
    }

    /**
     * Starts both servers on 127.0.0.1.
     */
    public synchronized void start(int tcpPort, int httpPort) throws IOException {
        stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mTcpServer = new ServerSocket();
        mTcpServer.setReuseAddress(true);
        mTcpServer.bind(new InetSocketAddress(loopback, tcpPort));
        final ServerSocket server = mTcpServer;
        mTcpThread = new Thread("standin-tcp") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread worker = new Thread("standin-tcp-conn") {
                        @Override
                        public void run() {
                            serveTcp(socket);
                        }
                    };
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        };
        mTcpThread.setDaemon(true);
        mTcpThread.start();

        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        mHttpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveHttp(exchange);
            }
        });
        mHttpServer.start();
        Log.i(TAG, "listening on 127.0.0.1 tcp " + tcpPort + ", http " + httpPort);
    }

    public synchronized void stop() {
        if (mTcpServer != null) {
            try {
                mTcpServer.close();
            } catch (IOException e) {
                Log.w(TAG, "tcp close", e);
            }
            mTcpServer = null;
            mTcpThread = null;
        }
        if (mHttpServer != null) {
            mHttpServer.stop(0);
            mHttpServer = null;
        }
    }

    // ---------------------------------------------------------------- TCP command port

    private void serveTcp(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            String request = readTcpRequest(socket.getInputStream());
            if (request != null) {
                OutputStream out = socket.getOutputStream();
                out.write(answerTcp(request).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "tcp request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "tcp close", e);
            }
        }
    }

    /** The request up to its empty line, or null when the peer closed first. */
    private static String readTcpRequest(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int last4 = 0;
        int c;
        while ((c = in.read()) != -1) {
            buffer.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0D0A0D0A) {
                byte[] bytes = buffer.toByteArray();
                return new String(bytes, 0, bytes.length - 4, StandardCharsets.UTF_8);
            }
            if (buffer.size() > MAX_REQUEST) {
                break;
            }
        }
        return null;
    }

    private String answerTcp(String request) {
        String[] lines = request.split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length != 3 || !PATH.equals(first[1]) || !PROTOCOL.equals(first[2])) {
            return reply("400 Bad Request", null);
        }
        Map<String, String> fields = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                fields.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
        }
        String command = first[0];
        synchronized (this) {
            switch (command) {
                case "GETINFO": {
                    Map<String, String> info = new LinkedHashMap<>();
                    info.put("CHIP", "StandIn");
                    info.put("VENDOR", "StandIn");
                    info.put("VERSION", "1.0.0");
                    info.put("SSID", mSsid);
                    return reply("200 OK", info);
                }
                case "RFLASH": {
                    Map<String, String> data = new HashMap<>();
                    data.put("DATA", toHex(mTcpFlash));
                    return reply("200 OK", data);
                }
                case "WFLASH": {
                    byte[] data = fromHex(fields.get("data"));
                    if (data == null || data.length == 0) {
                        return reply("400 Bad Request", null);
                    }
                    mTcpFlash = data;
                    return reply("200 OK", null);
                }
                case "SETSSID": {
                    String ssid = fields.get("ssid");
                    if (ssid == null || ssid.isEmpty()) {
                        return reply("400 Bad Request", null);
                    }
                    mSsid = ssid;
                    return reply("200 OK", null);
                }
                case "RESETNET":
                case "ROTATEIMG":
                case "RECSTART":
                case "RECSTOP":
                    return reply("200 OK", null);
                default:
                    return reply("400 Bad Request", null);
            }
        }
    }

    private static String reply(String status, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder(PROTOCOL).append(' ').append(status).append("\r\n");
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                sb.append(field.getKey()).append(':').append(field.getValue()).append("\r\n");
            }
        }
        return sb.append("\r\n").toString();
    }

    // ---------------------------------------------------------------- HTTP CGI

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String body;
        byte[] bytes = null;
        int stream = streamOf(query);
        synchronized (this) {
            if ("/get_properties.cgi".equals(path)) {
                StringBuilder sb = new StringBuilder("{\"error\":0,\"fw_version\":\"")
                        .append(System.getProperty(PROP_FIRMWARE, "1.0.0")).append("\",\"camera\":[");
                for (int i = 0; i < CAMERA_STREAMS.length; i++) {
                    sb.append(i == 0 ? "" : ",").append('[').append(CAMERA_STREAMS[i][0]).append(',')
                            .append(CAMERA_STREAMS[i][1]).append(']');
                }
                body = sb.append("]}").toString();
            } else if ("/get_license.cgi".equals(path)) {
                body = "{\"error\":0,\"license\":\"" + toHex(mHttpFlash) + "\"}";
            } else if ("/set_license.cgi".equals(path)) {
                byte[] license = fromHex(query.get("license"));
                if (license == null || license.length == 0) {
                    code = 400;
                    body = "{\"error\":-1}";
                } else {
                    mHttpFlash = license;
                    body = "{\"error\":0}";
                }
            } else if ("/snapshot.cgi".equals(path) && stream >= 0) {
                if (mStreams[stream] == null) {
                    mStreams[stream] = new StandInFrames(CAMERA_STREAMS[stream][0], CAMERA_STREAMS[stream][1]);
                }
                bytes = mStreams[stream].nextJpeg();
                body = null;
            } else if ("/get_status.cgi".equals(path)) {
                body = "{\"led\":" + mLed + "}";
            } else if ("/ptz_control.cgi".equals(path) && String.valueOf(PTZ_MOTOR).equals(query.get("action"))
                    && query.get("param") != null && query.get("param").matches("\\d{1,3}")) {
                mLed = Integer.parseInt(query.get("param"));
                body = "{\"error\":0}";
            } else {
                code = 404;
                body = "{\"error\":-1}";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", bytes != null ? "image/jpeg" : "application/json");
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The stream a snapshot asks for ("channel", 0 when not given), or -1 when there is no such stream. */
    private static int streamOf(Map<String, String> query) {
        String channel = query.get("channel");
        if (channel == null) {
            return 0;
        }
        for (int i = 0; i < CAMERA_STREAMS.length; i++) {
            if (String.valueOf(i).equals(channel)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- hex

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }

    /** Bytes of a hex string, or null when it is not hex. */
    private static byte[] fromHex(String hex) {
        if (hex == null || (hex.length() & 1) != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
