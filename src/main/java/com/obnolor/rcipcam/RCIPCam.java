/*
 * Declares the Java side of the native "rcipcam" library. It holds integer constants for result
 * codes, connection kinds, playback and connection states, container formats, init flags, audio
 * rates and TF record events. It also holds static native entry points for discovery, camera
 * sessions, video, audio and speech streams, TF record playback, local recording, keyframe
 * decoding, EC modules, pixel-format conversion, ADPCM and HTTP transfers. The class keeps no Java
 * state: every member is a constant or a native method. Most calls take an int camHandle, the same
 * type ConnectCamera returns, and the EC calls take the long type that CreateEC returns.
 */
package com.obnolor.rcipcam;

import java.nio.ByteBuffer;

/**
 * Every member is static, so the class is used without instances.
 */
public class RCIPCam {
	/**
	 * Success is 0 and each failure is a distinct negative value from -1 down to -35, so a plain
	 * `< 0` test separates failures from success.
	 */
	public static final int RC_ERROR_OK = 0;
	public static final int RC_ERROR_INTERNAL = -1;
	public static final int RC_ERROR_BAD_STATUS = -2;
	public static final int RC_ERROR_BAD_PARAM = -3;
	public static final int RC_ERROR_RESTART_CONN = -4;
	public static final int RC_ERROR_RELAY_TIMEOUT = -5;
	public static final int RC_ERROR_RELAY_PEER_TIMEOUT = -6;
	public static final int RC_ERROR_P2P_TIMEOUT = -7;
	public static final int RC_ERROR_P2P_PEER_TIMEOUT = -8;
	public static final int RC_ERROR_RUDP_TIMEOUT = -9;
	public static final int RC_ERROR_RUDP_CLOSED = -10;
	public static final int RC_ERROR_RELAY_CLOSED = -11;
	public static final int RC_ERROR_P2P_MAX_SESSIONS = -12;
	public static final int RC_ERROR_RELAY_MAX_SESSIONS = -13;
	public static final int RC_ERROR_P2P_INVALID_ID = -14;
	public static final int RC_ERROR_P2P_SERVER = -15;
	public static final int RC_ERROR_P2P_OFFLINE = -16;
	public static final int RC_ERROR_P2P_UNKNOWN = -17;
	public static final int RC_ERROR_DEVICE_BAD_AUTH = -18;
	public static final int RC_ERROR_DEVICE_MAX_SESSIONS = -19;
	public static final int RC_ERROR_DEVICE_INTERNAL = -20;
	public static final int RC_ERROR_DEVICE_BAD_PARAM = -21;
	public static final int RC_ERROR_DEVICE_FORBIDDEN = -22;
	public static final int RC_ERROR_DEVICE_OPERATION_FAIL = -23;
	public static final int RC_ERROR_DEVICE_BAD_STATUS = -24;
	public static final int RC_ERROR_DEVICE_UNKNOWN = -25;
	public static final int RC_ERROR_DEVICE_BAD_PACKET = -26;
	public static final int RC_ERROR_DEVICE_NOT_DISCOVERED = -27;
	public static final int RC_ERROR_DEVICE_CLOSED = -28;
	public static final int RC_ERROR_DEVICE_BROKEN = -29;
	public static final int RC_ERROR_DEVICE_BAD_ID = -30;
	public static final int RC_ERROR_DEVICE_TIMEOUT = -31;
	public static final int RC_ERROR_DEVICE_DONE = -32;
	public static final int RC_ERROR_RECORD_UNSUPPORT_CODEC = -33;
	public static final int RC_ERROR_RECORD_DISK = -34;
	public static final int RC_ERROR_RECORD_PARAM_CHANGED = -35;

	public static final int CONN_LOCAL = 0;
	public static final int CONN_P2P = 1;
	public static final int CONN_RELAY = 2;

	/**
	 * Playback states run 0 to 3 and reuse the numbers of the connection states below (STOPPED and
	 * DISCONNECTED are both 0), so a bare int cannot tell which set it belongs to without context.
	 */
	public static final int STOPPED = 0;
	public static final int REQUESTING = 1;
	public static final int PLAYING = 2;
	public static final int PAUSED = 3;

	public static final int FORMAT_MOV = 0;
	public static final int FORMAT_3GP = 1;
	public static final int FORMAT_MP4 = 2;

	/**
	 * The flags are distinct powers of two, so any subset ORs together without overlap; for
	 * example INIT_FLAG_P2P | INIT_FLAG_DECODE gives 1 | 4 = 5, and (flags & INIT_FLAG_RECORD) !=
	 * 0 tests for 8.
	 */
	public static final int INIT_FLAG_P2P = 1;
	public static final int INIT_FLAG_P2P_PPCN = 2;
	public static final int INIT_FLAG_DECODE = 4;
	public static final int INIT_FLAG_RECORD = 8;

	// p2p connection status
	public static final int P2P_CONNECTING = 5;
	/**
	 * P2P_CONNECTING and P2P_FAIL (5 and 6) sit above the 0 to 4 range taken by the connection
	 * states and CONNECT_FAIL, so these values never collide with each other.
	 */
	public static final int P2P_FAIL = 6;

	public static final int AUDIO_SAMPLE_RATE_8000 = 0;
	public static final int AUDIO_SAMPLE_RATE_16000 = 1;

	//Connections Status
	public static final int DISCONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int AUTHING = 2;
	public static final int CONNECTED = 3;

	public static final int CONNECT_FAIL = 4;

	public static final int TF_RECORD_EVENT_NEW_CLIP = 0;
	public static final int TF_RECORD_EVENT_ERROR_CLIP = 1;

	static {
		// Runs once, when the class is initialized by its first native call. System.loadLibrary
		// maps the name to the platform file, for example librcipcam.so on Linux-based systems,
		// and throws UnsatisfiedLinkError if it cannot be found. Reading only the compile-time
		// constants above is inlined by the compiler and does not load the library.
		System.loadLibrary("rcipcam");
	}

	/**
	 * Takes a combination of the INIT_FLAG_ values and reports the outcome as a boolean; Deinit
	 * takes no arguments.
	 */
	public static native boolean Init(int iInitFlag);

	public static native void Deinit();

	public static native String DecryptCameraID(String hexString, int keyIndex);

	public static native void StartDiscoverCameras(DiscoverListener listener);

	public static native void StopDiscoverCameras();

	/**
	 * Discovery reports through a DiscoverListener, while a connected session reports through the
	 * ManipulateListener passed here; the int result has the type every camHandle parameter below
	 * takes.
	 */
	public static native int ConnectCamera(String ip, String peerId, int pi, String user, int videoQuality, boolean password_encrypt, String passwd, String myId, String ppcn, boolean log_output, int log_level, ManipulateListener listener);

	public static native void DisconnectCamera(int camHandle);

	public static native int WriteComm(int camHandle, byte[] data);

	/**
	 * RegisterCommDataEvent and UnregisterCommDataEvent form a pair keyed only by the handle.
	 */
	public static native int RegisterCommDataEvent(int camHandle);

	public static native void UnregisterCommDataEvent(int camHandle);

	/**
	 * MonitorStatus, GetParams and GetProperties take a byte array allocated by the caller, so the
	 * caller chooses its size; the int result comes back separately from the array contents.
	 */
	public static native int  MonitorStatus(int camHandle, byte[] recvBuf);

	public static native int  GetParams(int camHandle, byte[] recvBuf);

	public static native int  SetParams(int camHandle, byte[] sendBuf);

	/**
	 * Both play variants take a channel, but StopVideo takes only the handle, so a stop names no
	 * channel.
	 */
	public static native int  PlayVideo(int camHandle, int channel);

	public static native int  PlayVideoOverUdp(int camHandle, int channel);

	public static native void StopVideo(int camHandle);

	public static native int  PlayAudio(int camHandle);

	public static native void StopAudio(int camHandle);

	public static native int  PlayIRVideo(int camHandle);

	public static native void StopIRVideo(int camHandle);

	public static native int  StartSpeak(int camHandle);

	public static native void StopSpeak(int camHandle);

	public static native void SendSpeakData(int camHandle, byte[] recvBuf);

	/**
	 * Only PlayTFRecord names a record, by id and name; the pause, continue, stop, speed and
	 * download-mode calls act on the handle alone.
	 */
	public static native int  PlayTFRecord(int camHandle, int record_id, String name);

	public static native int  PauseTFRecord(int camHandle);

	public static native int  ContinueTFRecord(int camHandle);

	public static native void StopTFRecord(int camHandle);

	public static native int  SetTFRecordPlaySpeed(int camHandle, int speed);

	public static native int  SetTFRecordDownloadMode(int camHandle, boolean enable);

	public static native int PTZControl(int camHandle, int action, int param);

	public static native int GetProperties(int camHandle, byte[] buf);

	/**
	 * format takes one of the FORMAT_ values (0 to 2); the manual-H264 variant also takes fps.
	 */
	public static native int StartLocalRecord(int camHandle, int format, String path, int width, int height);

	public static native int StartLocalRecordWithManualH264(int camHandle, int format, String path, int fps, int width, int height);

	/**
	 * Takes a recorderHandle rather than a camHandle. size is passed apart from buf, so the call
	 * need not use the whole array. isKeyframe is an int, not a boolean.
	 */
	public static native int AddManualH264ToLocalRecord(int recorderHandle, byte[] buf, int size, int isKeyframe, int duration);

	public static native void StopLocalRecord(int camHandle);

	public static native int StartVideoDecode(int camHandle);

	public static native void StopVideoDecode(int camHandle);

	/**
	 * Both decoders return the image as an int array and take the same codecId and paramCodecX
	 * arguments.
	 */
	public static native int[] DecodeOneH264Keyframe2ARGB(byte[] buf, int codecId, int paramCodecX);

	public static native int[] DecodeOneH265Keyframe2ARGB(byte[] buf, int codecId, int paramCodecX);

	public static native long CreateEC(int packet_size, int k, int redundancy);// 创建EC,1:数据块大小,2: k，3:冗余率
	public static native void ECFarData(long moduleX, byte[] buf);// 接收远程端数据给EC
	public static native byte[] ECLocalData(long moduleX, byte[] buf);// 发送本地端数据到远程端
	public static native void DestroyEC(long moduleX);

	public static native int  DiscoverScanWifi(String peer_id, String header, String ssid);
	public static native int  DiscoverSetWifi(String peer_id, String header, String mac, String ssid, String passwd);
	public static native int  DiscoverRestoreFactory(String peer_id);

	/**
	 * Each plane is given as its own ByteBuffer with a stride and an offset, so padded rows and
	 * planes packed into one buffer can both be described; output goes into arrays supplied by the
	 * caller, and the boolean reports the outcome.
	 */
	public static native boolean FlexYUV420ToARGBAndYUV420P(ByteBuffer y_buf, int y_stride, int y_offset, ByteBuffer u_buf, int u_stride, int u_offset, ByteBuffer v_buf, int v_stride, int v_offset, int rotate, int doublex, int[] ARGB, byte[] YUV420sp);
	public static native boolean FlexYUV422ToARGBAndYUV420P(ByteBuffer y_buf, int y_stride, int y_offset, ByteBuffer u_buf, int u_stride, int u_offset, ByteBuffer v_buf, int v_stride, int v_offset, int rotate, int doublex, int[] ARGB, byte[] YUV420sp);
	public static native boolean YUV420PToFlexYUV420(byte[] YUV420P, int width, int height, ByteBuffer y_buf, int y_stride, int y_offset, ByteBuffer u_buf, int u_stride, int u_offset, ByteBuffer v_buf, int v_stride, int v_offset, int rotate, int mirror);
	public static native boolean ARGBToFlexYUV420(int[] ARGB, int width, int height, ByteBuffer y_buf, int y_stride, int y_offset, ByteBuffer u_buf, int u_stride, int u_offset, ByteBuffer v_buf, int v_stride, int v_offset, int rotate, int mirror);

	/**
	 * Byte arrays go in and out, with no separate length or state argument.
	 */
	public static native byte[] AdpcmDecode(byte[] adpcm);
	public static native byte[] AdpcmEncode(byte[] pcm);

	/**
	 * src_pad and dst_pad are passed apart from the widths, so row padding in each array can be
	 * described.
	 */
	public static native boolean ScaleBGRA(int[] src_pixels,int src_width,int src_height,int src_pad,int dst_width,int dst_height,int dst_pad,int[] dst_pixels, int type, int filter);

	/**
	 * Both HTTP calls return the response as a byte array and take a flags int.
	 */
	public static native byte[] HttpClientGet(String url, int flags);
	public static native byte[] HttpPostMultipartFile(String url, String temp, String file_path, byte[] post_str, int flags);
}
