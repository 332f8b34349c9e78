package com.obnolor.rcipcam;

/**
 * Callbacks of one camera session opened by RCIPCam.ConnectCamera. They arrive on the library's
 * own threads. Status values are the RCIPCam constants, errors the RC_ERROR_* codes.
 */
public interface ManipulateListener {
	/**
	 * Connection status: DISCONNECTED, CONNECTING, AUTHING, CONNECTED, CONNECT_FAIL, P2P_CONNECTING
	 * or P2P_FAIL.
	 */
	public void OnStatus(int status, int error);

	/**
	 * Status of the stream started by PlayVideo, PlayVideoOverUdp or PlayTFRecord: STOPPED,
	 * REQUESTING, PLAYING or PAUSED.
	 */
	public void OnVideoStatus(int status, int error);

	public void OnVideoData(VIDEO_FRAME frame);

	/**
	 * Frames of the stream started by PlayIRVideo.
	 */
	public void OnIRVideoData(IR_FRAME frame);

	/**
	 * PCM samples of the stream started by PlayAudio.
	 */
	public void OnAudioData(byte[] pcm);

	/**
	 * Data the camera sends on its serial channel after RegisterCommDataEvent.
	 */
	public void OnCommData(byte[] data);

	/**
	 * Card playback events: TF_RECORD_EVENT_NEW_CLIP or TF_RECORD_EVENT_ERROR_CLIP, with the
	 * clip's name.
	 */
	public void OnTFRecordEvent(int event, String name);
}
