/*
 * Fixed settings for the camera link: the host and port 7070 used by BWSocket, an RTSP URL built
 * from the host, a command interval, a preferences name and viewer flags.
 */
package com.ixvovo.application.homepage.handler.baishiwei.bwsocket;

public class Constants {
    public static final boolean USE_INTERNAL_VIDEO_PLAYER = true;
    public static final boolean USE_INTERNAL_PHOTO_VIEWER = true;
    public static final String SERVER_ADDRESS = com.ixvovo.application.i4seasonUtil.Constant.CAMERA_HOST;
    public static final int SERVER_PORT = 7070;
    public static final String RTSP_ADDRESS = "rtsp://" + SERVER_ADDRESS + ":7070/webcam";
    public static final int SEND_COMMAND_INTERVAL = 40;
    public static final String PREFS_NAME = "Prefs";
}
