/*
 * Builds text commands for the camera, sends each over a fresh TCP connection through the
 * TcpCenter singleton, and turns the reply into a key/value map for a registered listener. A
 * public command method records the pending request, composes a line such as "GETINFO /webcam
 * APPO/1.0", appends the terminator and hands it to TcpCenter. The reply arrives on TcpCenter's
 * worker thread through the listener installed in setup. That listener resets the pending request
 * to idle, parses the text and forwards the map. One shared instance, built when the class loads
 * for the camera host on port 7070, runs this flow.
 */
package com.ixvovo.application.homepage.handler.baishiwei.bwsocket;

import java.util.HashMap;

/**
 * Description:
 * 单例，通过TcpCenter发送命令
 * 处理返回数据，解析后放入HashMap回调
 *
 */
public class BWSocket{
    private static final String TAG = BWSocket.class.getSimpleName();
    // 统一的协议头
    private static final String kCommandProtocol = "APPO";
    private static final String kCommandProtocolVersion = "1.0";
    private static final String kCommandPath = "/webcam";
    // Common Keys
    public static final String kKeyMethod = "METHOD";
    public static final String kKeySSID = "SSID";

    // 拼接命令用
    public static final String kCommandGetInfo = "GETINFO";
    public static final String kCommandReadflash = "RFLASH";
    public static final String kCommandWriteflash = "WFLASH";
    public static final String kCommandSetSSID = "SETSSID";
    public static final String kCommandSetPassword = "SETPW";
    public static final String kCommandResetNet = "RESETNET";
    public static final String kCommandRotateImage = "ROTATEIMG";
    public static final String kCommandRecordStart = "RECSTART";
    public static final String kCommandRecordStop = "RECSTOP";
    public static final String kCommandSetResolution = "readadsa";
    // Undefined command
    public static final String kCommandUndefined = "Undefined";
    // 封包解析用
    public static final String kKeyProtocol = "protocol";
    public static final String kKeyProtocolVersion = "protocolVersion";
    public static final String kKeyStatusCode = "statusCode";
    public static final String kStatusCodeOK = "200";
    public static final String kKeyStatus = "status";
    // bwGetInfo
    public static final String kKeyChip = "CHIP";
    public static final String kKeyVendor = "VENDOR";
    public static final String kKeyVersion = "VERSION";
    private String host;
    private int port;
    /**
     * Created eagerly when the class loads, so TcpCenter's listener is registered before any
     * command can be sent; port 7070 matches Constants.SERVER_PORT.
     */
    private static BWSocket ourInstance = new BWSocket(com.ixvovo.application.i4seasonUtil.Constant.CAMERA_HOST, 7070);


    /**
     * May be null; every forward checks it first, so a reply that arrives with no listener set is
     * parsed and then dropped.
     */
    private BWSocketCallback mCallback;
    // 记录 待返回结果的请求
    private BWSocketRequest request = BWSocketRequest.BW_SOCKET_REQUEST_IDLE;
    // 记录将发送的命令
    private String strRequest = null;
    private static final int TIMEOUT = 3000;
    /**
     * These methods are called from TcpCenter's background thread, not from the thread that issued
     * the command.
     */
    public interface BWSocketCallback {
        void didConnectToHost(String host, int port);
        void didDisconnectFromHost();
        void didGetInformation(HashMap<String, String> info);
    }
    public static BWSocket getInstance() {
        return ourInstance;
    }

    /**
     * Private so that ourInstance is the only instance; setup runs here, so the TcpCenter listener
     * exists from construction on.
     */
    private BWSocket(String host, int port) {
        this.host = host;
        this.port = port;
        setup();
    }
    private void setup() {
        //Register Socket
        TcpCenter.sharedCenter().setCallback(new TcpCenter.TcpCenterCallback() {
            @Override
            public void didConnectToHost(String host, int port) {
                if (mCallback != null) {
                    mCallback.didConnectToHost(host, port);
                }
            }

            @Override
            public void didDisconnectFromHost() {
                if (mCallback != null) {
                    mCallback.didDisconnectFromHost();
                }
            }

            @Override
            public void didGetInformation(String response) {
                // Reset before parsing, so the state is already idle when the listener sees the
                // map and a following command can record its own request.
                request = BWSocketRequest.BW_SOCKET_REQUEST_IDLE;
                HashMap<String, String> parsedResponse = parseResponseString(response);
                if (mCallback != null) {
                    mCallback.didGetInformation(parsedResponse);
                }
            }
        });
    }
    public void connect() {
    }
    public void disconnect() {
    }
    /**
     * 每次请求都新建连接发送
     */
    private void sendRequest(final String strRequest) {
        // TcpCenter stores strRequest as its pending command and writes it once the new socket
        // connects; nothing comes back here, and the reply arrives through didGetInformation.
        TcpCenter.sharedCenter().connect(host, port, strRequest);
    }
    private enum BWSocketRequest {
        BW_SOCKET_REQUEST_IDLE,
        BW_SOCKET_REQUEST_GET_INFO,
        BW_SOCKET_REQUEST_SET_SSID,
        BW_SOCKET_REQUEST_SET_PASSWORD,
        BW_SOCKET_REQUEST_RESET_NET,
        BW_SOCKET_REQUEST_ROTATE_IMAGE,
        BW_SOCKET_REQUEST_REC_START,
        BW_SOCKET_REQUEST_REC_STOP,
        BW_SOCKET_REQUEST_SET_RESOLUTION,
        BW_SOCKET_REQUEST_WRITE_FLASH,
        BW_SOCKET_REQUEST_READ_FLASH,
    }
    // 生成命令基础
    private String baseCommandWithRequest(BWSocketRequest request) {
        String requestType = null;
        switch (request) {
            case BW_SOCKET_REQUEST_GET_INFO:
                requestType = kCommandGetInfo;
                break;
            case BW_SOCKET_REQUEST_WRITE_FLASH:
                requestType = kCommandWriteflash;
                break;
            case BW_SOCKET_REQUEST_READ_FLASH:
                requestType = kCommandReadflash;
                break;
            case BW_SOCKET_REQUEST_SET_SSID:
                requestType = kCommandSetSSID;
                break;
            case BW_SOCKET_REQUEST_SET_PASSWORD:
                requestType = kCommandSetPassword;
                break;
            case BW_SOCKET_REQUEST_RESET_NET:
                requestType = kCommandResetNet;
                break;
            case BW_SOCKET_REQUEST_ROTATE_IMAGE:
                requestType = kCommandRotateImage;
                break;
            case BW_SOCKET_REQUEST_REC_START:
                requestType = kCommandRecordStart;
                break;
            case BW_SOCKET_REQUEST_REC_STOP:
                requestType = kCommandRecordStop;
                break;
            default:
                requestType = kCommandUndefined;
                break;
        }
        String strCommand = requestType + " "+ kCommandPath + " " + kCommandProtocol + "/" + kCommandProtocolVersion;
        return strCommand;
    }
    // 加上封包结尾用
    private String appendingTerminalSign(String request) {
        // CRLF twice, a blank line, marks the end of the packet: "RECSTART /webcam APPO/1.0"
        // becomes "RECSTART /webcam APPO/1.0\r\n\r\n".
        String strRequest = request + "\r\n\r\n";
        return strRequest;
    }
    // 生成命令基础和结尾用
    private void makeRequestAndSend(BWSocketRequest request) {
        // The base line comes first and the terminator last; any extra lines must go between them,
        // as writeFlash and setSSID do.
        strRequest = baseCommandWithRequest(request);
        strRequest = appendingTerminalSign(strRequest);
        sendRequest(strRequest);
    }
    /**
     * public Interface
     */
    // BW_SOCKET_REQUEST_GET_INFO
    public void getInfo() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_GET_INFO;
        makeRequestAndSend(request);
    }
    // BW_SOCKET_REQUEST_WRITE_FLASH
    public void writeFlash(String data) {
        request = BWSocketRequest.BW_SOCKET_REQUEST_WRITE_FLASH;
        strRequest = baseCommandWithRequest(request);
        // The payload goes on its own line after the command line and before the terminator,
        // giving "WFLASH /webcam APPO/1.0\r\ndata:<data>\r\n\r\n"; data is concatenated unchanged.
        String multiLineStringData = "\r\n" + "data:"+data;
        strRequest += multiLineStringData;
        strRequest = appendingTerminalSign(strRequest);
        sendRequest(strRequest);
    }
    // BW_SOCKET_REQUEST_READ_FLASH
    public void readFlash() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_READ_FLASH;
        makeRequestAndSend(request);
    }
    // BW_SOCKET_REQUEST_SET_SSID
    public void setSSID(String ssid) {
        request = BWSocketRequest.BW_SOCKET_REQUEST_SET_SSID;
        strRequest = baseCommandWithRequest(request);
        // Same packet shape as writeFlash, with the value under the "ssid:" key, e.g. "SETSSID
        // /webcam APPO/1.0\r\nssid:<ssid>\r\n\r\n".
        String multiLineStringData = "\r\n" + "ssid:"+ssid;
        strRequest += multiLineStringData;
        strRequest = appendingTerminalSign(strRequest);
        sendRequest(strRequest);
    }
    // BW_SOCKET_REQUEST_SET_PASSWORD
    public void setPassword(String password) {
        request = BWSocketRequest.BW_SOCKET_REQUEST_SET_PASSWORD;
    }
    // BW_SOCKET_REQUEST_RESET_NET
    public void resetNet() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_RESET_NET;
        makeRequestAndSend(request);
    }
    // BW_SOCKET_REQUEST_ROTATE_IMAGE
    public void rotateImage() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_ROTATE_IMAGE;
        makeRequestAndSend(request);
    }
    // BW_SOCKET_REQUEST_REC_START
    public void recordStart() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_REC_START;
        makeRequestAndSend(request);
    }
    // BW_SOCKET_REQUEST_REC_STOP
    public void recordStop() {
        request = BWSocketRequest.BW_SOCKET_REQUEST_REC_STOP;
        makeRequestAndSend(request);
    }

    // 解析响应：首行为协议/版本、状态码和状态，其余行为键值对
    private HashMap<String, String> parseResponseString(String responseString) {
        // Returns a new map, which stays empty when the input is null.
        HashMap<String, String> result = new HashMap<>();
        if (responseString != null) {
            // Splits on CRLF; Java's split drops trailing empty strings, so the blank line of the
            // terminator adds no section.
            String[] sections = responseString.split("\\r\\n");
            if (sections.length >= 1) {
                String request = sections[0];
                String[] vars = request.split(" ");
                // The status line needs at least three space-separated fields, e.g. "APPO/1.0 200
                // OK"; a shorter first line sets none of the protocol, version, code or status
                // keys.
                if (vars.length >= 3) {
                    String str1 = vars[0];
                    String str2 = vars[1];
                    String[] protocols = str1.split("/");
                    // Protocol and version are stored only when the first field has exactly one
                    // slash: "APPO/1.0" gives protocol APPO and version 1.0.
                    if (protocols.length == 2) {
                        result.put(kKeyProtocol, protocols[0]);
                        result.put(kKeyProtocolVersion, protocols[1]);
                    }
                    result.put(kKeyStatusCode, str2);
                    String status = "";
                    // Rejoins every field from the third on with single spaces, so "APPO/1.0 404
                    // Not Found" gives status "Not Found" with no trailing space.
                    for (int i = 2; i < vars.length; i++) {
                        if (i == vars.length-1) {
                            status += vars[i];
                        } else {
                            status = status + vars[i] + " ";
                        }
                    }
                    result.put(kKeyStatus, status);
                }
            }
            // Header lines: all spaces are removed, then the text before the first colon becomes
            // the key and the text between the first and second colon becomes the value, so "CHIP:
            // abc" stores CHIP=abc. A repeated key keeps the last value.
            if (sections.length >= 2) {
                String str3 = sections[1];
                str3 = str3.replace(" ", "");
                String[] vars = str3.split(":");
                result.put(vars[0], vars[1]);
            }
            // Index 1 is handled above, so lines from index 2 onward get the same key/value
            // treatment.
            for (int i = 2; i < sections.length; i++) {
                String str = sections[i];
                str = str.replace(" ", "");
                String[] vars = str.split(":");
                result.put(vars[0], vars[1]);
            }
        }
        return result;
    }
    /**
     * Replaces the single listener; null stops replies from being forwarded.
     */
    public void setCallback(BWSocketCallback paramCallback) {
        mCallback = paramCallback;
    }
}
