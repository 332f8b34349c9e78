/*
 * Runs one short TCP exchange per request over a single shared socket. connect stores the command,
 * opens the socket on a new thread, reports the connection and calls receive. receive sends the
 * stored command and reads one reply of up to 1024 bytes. It hands the reply to the callback as
 * UTF-8 text and then closes that socket, while each write runs on its own thread through send.
 * The socket, streams, command and stop flag are instance fields shared by these threads, so each
 * new connect overwrites what an earlier one set.
 */
package com.ixvovo.application.homepage.handler.baishiwei.bwsocket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpCenter {
    private static final String TAG = TcpCenter.class.getSimpleName();
    private TcpCenterCallback mTcpCenterCallback;
    private boolean isConncted = false;//socket是否连接的标签
    private int port;
    private String ipAddress;
    private Socket socket;
    private OutputStream outputStream;
    private Thread thread;
    private TcpCenter() {
    }
    /**
     * Creates the one instance lazily under a class lock; the second null check stops two threads
     * that both saw null from creating two instances.
     */
    public static TcpCenter sharedCenter() {
        if (instance == null) {
            synchronized (TcpCenter.class) {
                if (instance == null) {
                    instance = new TcpCenter();
                }
            }
        }
        return instance;
    }
    public void connect(final String ipAddress, final int port, final String command) {
        // Stored before the thread starts; receive reads this field rather than the parameter, so
        // a later connect can change the command an earlier thread sends.
        Kcommond = command;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared for each connection, so a stop set by an earlier failed send does
                    // not end this exchange at once.
                    isStop = false;
                    // Blocks until the connection is made; a connection failure throws IOException
                    // and is reported to the listener as a disconnect.
                    socket = new Socket(ipAddress, port);
                    if (isConnected()) {
                        sharedCenter().ipAddress = ipAddress;
                        sharedCenter().port = port;
                        if (mTcpCenterCallback != null) {
                            mTcpCenterCallback.didConnectToHost(ipAddress, port);
                        }
                        outputStream = socket.getOutputStream();
                        // Both streams are set before receive runs, because receive reads
                        // inputStream and send writes outputStream.
                        inputStream = socket.getInputStream();
                        isConncted = true;
                        Log.i(TAG, "连接成功");
                        receive();
                    } else {
                        Log.i(TAG, "连接失败");
                        if (mTcpCenterCallback != null) {
                            mTcpCenterCallback.didDisconnectFromHost();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "连接异常");
                    if (mTcpCenterCallback != null) {
                        mTcpCenterCallback.didDisconnectFromHost();
                    }
                }
            }
        });
        thread.start();
    }
    /**
     * Socket.isConnected stays true after the socket is closed, so this reports whether the
     * current socket ever connected, not whether it is still open.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        } else {
            return socket.isConnected();
        }
    }
    /**
     * Closes the output stream and then the socket, and notifies the listener only once the close
     * has taken effect; an IOException is printed and otherwise ignored.
     */
    public void disconnect() {
        if (instance == null) {
            return;
        }
        if (isConnected()) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                socket.close();
                isConncted = false;
                if (socket.isClosed()) {
                    if (mTcpCenterCallback != null) {
                        mTcpCenterCallback.didDisconnectFromHost();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public interface TcpCenterCallback {
        void didConnectToHost(String host, int port);
        void didDisconnectFromHost();
        void didGetInformation(String responseString);
    }

    private InputStream inputStream;
    private String Kcommond;

    private int times;

    /**
     * Synchronized on the instance, so replies from overlapping connections are handled one at a
     * time.
     */
    public synchronized void receive () {
        // The next connect (started from the reply's callback) may already have replaced the shared socket.
        Socket current = socket;
        while (isConnected()) {
            try {
                if (isStop) {
                    break;
                }
                // Each pass writes the command first, so a pass that reads nothing or hits an
                // IOException sends it again.
                send(Kcommond);
                byte[] buffer = new byte[1024];
                // Blocks until data arrives, the stream ends (-1) or an error occurs; a single
                // read is taken as the whole reply, so only its first 1024 bytes reach the
                // callback.
                int count = inputStream.read(buffer);
                // Nothing read: wait one second, then send again and read again.
                if (count < 1) {
                    thread.sleep(1000);
                    continue;
                } else {
                    byte[] bufferNew = new byte[count];
                    // Copies only the bytes actually read, so the decoded string carries no unused
                    // tail of the buffer.
                    System.arraycopy(buffer, 0, bufferNew, 0, count);
                    String str = new String(bufferNew, "UTF-8");
                    if (mTcpCenterCallback != null) {
                        mTcpCenterCallback.didGetInformation(str);
                    }
                    times++;
                }
                // 发送接收完一次后立即关闭
                current.close();
                break;
            } catch (IOException e) {
                continue;
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
        }
    }
    private boolean isStop = false;
    public void send(String command) {
        send(command.getBytes());
    }

    /**
     * Writes on a fresh thread so the caller does not wait on the network; on failure it closes
     * the socket and sets isStop, which makes receive leave its loop.
     */
    public void send(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (socket != null) {
                    try {
                        outputStream.write(data);
                        outputStream.flush();
                        Log.i(TAG, "发送成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            // 如果有异常，则关闭连接
                            socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        isStop = true;
                        Log.i(TAG, "发送失败");
                    }
                }
            }
        }).start();
    }
    /**
     * Only one callback is held; setting a new one replaces the previous one.
     */
    public void setCallback(TcpCenterCallback paramCallback) {
        mTcpCenterCallback = paramCallback;
    }
    private static TcpCenter instance;
}
