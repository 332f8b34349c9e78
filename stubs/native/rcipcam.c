/*
 * Stand-in for the native IP-camera library "rcipcam" that com.obnolor.rcipcam.RCIPCam loads
 * (System.loadLibrary("rcipcam")). It implements every native method RCIPCam declares, for runs
 * without a camera: Init succeeds, discovery finds no camera (the listener is never called),
 * connecting fails with RC_ERROR_DEVICE_NOT_DISCOVERED, and as no camera is ever connected every
 * camera handle is unknown (RC_ERROR_BAD_PARAM) while the getters read nothing (0). There is no
 * decoder, converter, echo canceller, audio codec or HTTP client: those return false, NULL or an
 * empty array. Build with build.sh next to this file.
 */
#include <jni.h>

#define RC_ERROR_OK 0
#define RC_ERROR_BAD_STATUS (-2)
#define RC_ERROR_BAD_PARAM (-3)
#define RC_ERROR_DEVICE_NOT_DISCOVERED (-27)

#define FN(name) Java_com_obnolor_rcipcam_RCIPCam_##name

static int g_initialised = 0;

static jbyteArray empty_bytes(JNIEnv *env) {
    return (*env)->NewByteArray(env, 0);
}

/* ---- library and discovery ---- */

JNIEXPORT jboolean JNICALL FN(Init)(JNIEnv *env, jclass cls, jint flags) {
    g_initialised = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(Deinit)(JNIEnv *env, jclass cls) {
    g_initialised = 0;
}

/* No key to decrypt camera ids with: the id is refused (NULL). */
JNIEXPORT jstring JNICALL FN(DecryptCameraID)(JNIEnv *env, jclass cls, jstring hex, jint keyIndex) {
    return NULL;
}

JNIEXPORT void JNICALL FN(StartDiscoverCameras)(JNIEnv *env, jclass cls, jobject listener) {
}

JNIEXPORT void JNICALL FN(StopDiscoverCameras)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL FN(DiscoverScanWifi)(JNIEnv *env, jclass cls, jstring peerId, jstring header, jstring ssid) {
    return RC_ERROR_DEVICE_NOT_DISCOVERED;
}

JNIEXPORT jint JNICALL FN(DiscoverSetWifi)(JNIEnv *env, jclass cls, jstring peerId, jstring header, jstring mac,
                                          jstring ssid, jstring passwd) {
    return RC_ERROR_DEVICE_NOT_DISCOVERED;
}

JNIEXPORT jint JNICALL FN(DiscoverRestoreFactory)(JNIEnv *env, jclass cls, jstring peerId) {
    return RC_ERROR_DEVICE_NOT_DISCOVERED;
}

/* ---- connection ---- */

JNIEXPORT jint JNICALL FN(ConnectCamera)(JNIEnv *env, jclass cls, jstring ip, jstring peerId, jint pi, jstring user,
                                        jint videoQuality, jboolean passwordEncrypt, jstring passwd, jstring myId,
                                        jstring ppcn, jboolean logOutput, jint logLevel, jobject listener) {
    if (!g_initialised) {
        return RC_ERROR_BAD_STATUS;
    }
    return RC_ERROR_DEVICE_NOT_DISCOVERED;
}

JNIEXPORT void JNICALL FN(DisconnectCamera)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(WriteComm)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray data) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(RegisterCommDataEvent)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(UnregisterCommDataEvent)(JNIEnv *env, jclass cls, jint camHandle) {
}

/* ---- getters: nothing to read ---- */

JNIEXPORT jint JNICALL FN(MonitorStatus)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray recvBuf) {
    return 0;
}

JNIEXPORT jint JNICALL FN(GetParams)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray recvBuf) {
    return 0;
}

JNIEXPORT jint JNICALL FN(GetProperties)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray buf) {
    return 0;
}

/* ---- commands on a camera handle ---- */

JNIEXPORT jint JNICALL FN(SetParams)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray sendBuf) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(PlayVideo)(JNIEnv *env, jclass cls, jint camHandle, jint channel) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(PlayVideoOverUdp)(JNIEnv *env, jclass cls, jint camHandle, jint channel) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopVideo)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(PlayAudio)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopAudio)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(PlayIRVideo)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopIRVideo)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(StartSpeak)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopSpeak)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT void JNICALL FN(SendSpeakData)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray recvBuf) {
}

JNIEXPORT jint JNICALL FN(PlayTFRecord)(JNIEnv *env, jclass cls, jint camHandle, jint recordId, jstring name) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(PauseTFRecord)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(ContinueTFRecord)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopTFRecord)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(SetTFRecordPlaySpeed)(JNIEnv *env, jclass cls, jint camHandle, jint speed) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(SetTFRecordDownloadMode)(JNIEnv *env, jclass cls, jint camHandle, jboolean enable) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(PTZControl)(JNIEnv *env, jclass cls, jint camHandle, jint action, jint param) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(StartLocalRecord)(JNIEnv *env, jclass cls, jint camHandle, jint format, jstring path,
                                           jint width, jint height) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(StartLocalRecordWithManualH264)(JNIEnv *env, jclass cls, jint camHandle, jint format,
                                                         jstring path, jint fps, jint width, jint height) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(AddManualH264ToLocalRecord)(JNIEnv *env, jclass cls, jint recorderHandle, jbyteArray buf,
                                                     jint size, jint isKeyframe, jint duration) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopLocalRecord)(JNIEnv *env, jclass cls, jint camHandle) {
}

JNIEXPORT jint JNICALL FN(StartVideoDecode)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopVideoDecode)(JNIEnv *env, jclass cls, jint camHandle) {
}

/* ---- decoders and converters: none ---- */

JNIEXPORT jintArray JNICALL FN(DecodeOneH264Keyframe2ARGB)(JNIEnv *env, jclass cls, jbyteArray buf, jint codecId,
                                                          jint paramCodecX) {
    return NULL;
}

JNIEXPORT jintArray JNICALL FN(DecodeOneH265Keyframe2ARGB)(JNIEnv *env, jclass cls, jbyteArray buf, jint codecId,
                                                          jint paramCodecX) {
    return NULL;
}

JNIEXPORT jboolean JNICALL FN(FlexYUV420ToARGBAndYUV420P)(JNIEnv *env, jclass cls, jobject yBuf, jint yStride,
                                                         jint yOffset, jobject uBuf, jint uStride, jint uOffset,
                                                         jobject vBuf, jint vStride, jint vOffset, jint rotate,
                                                         jint doublex, jintArray argb, jbyteArray yuv420sp) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(FlexYUV422ToARGBAndYUV420P)(JNIEnv *env, jclass cls, jobject yBuf, jint yStride,
                                                         jint yOffset, jobject uBuf, jint uStride, jint uOffset,
                                                         jobject vBuf, jint vStride, jint vOffset, jint rotate,
                                                         jint doublex, jintArray argb, jbyteArray yuv420sp) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(YUV420PToFlexYUV420)(JNIEnv *env, jclass cls, jbyteArray yuv420p, jint width,
                                                  jint height, jobject yBuf, jint yStride, jint yOffset,
                                                  jobject uBuf, jint uStride, jint uOffset, jobject vBuf,
                                                  jint vStride, jint vOffset, jint rotate, jint mirror) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(ARGBToFlexYUV420)(JNIEnv *env, jclass cls, jintArray argb, jint width, jint height,
                                               jobject yBuf, jint yStride, jint yOffset, jobject uBuf,
                                               jint uStride, jint uOffset, jobject vBuf, jint vStride,
                                               jint vOffset, jint rotate, jint mirror) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(ScaleBGRA)(JNIEnv *env, jclass cls, jintArray srcPixels, jint srcWidth,
                                        jint srcHeight, jint srcPad, jint dstWidth, jint dstHeight, jint dstPad,
                                        jintArray dstPixels, jint type, jint filter) {
    return JNI_FALSE;
}

/* ---- echo canceller: none ---- */

JNIEXPORT jlong JNICALL FN(CreateEC)(JNIEnv *env, jclass cls, jint packetSize, jint k, jint redundancy) {
    return 0;
}

JNIEXPORT void JNICALL FN(ECFarData)(JNIEnv *env, jclass cls, jlong moduleX, jbyteArray buf) {
}

JNIEXPORT jbyteArray JNICALL FN(ECLocalData)(JNIEnv *env, jclass cls, jlong moduleX, jbyteArray buf) {
    return empty_bytes(env);
}

JNIEXPORT void JNICALL FN(DestroyEC)(JNIEnv *env, jclass cls, jlong moduleX) {
}

/* ---- audio codec: none ---- */

JNIEXPORT jbyteArray JNICALL FN(AdpcmDecode)(JNIEnv *env, jclass cls, jbyteArray adpcm) {
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JNICALL FN(AdpcmEncode)(JNIEnv *env, jclass cls, jbyteArray pcm) {
    return empty_bytes(env);
}

/* ---- HTTP: no client, every request fails (NULL) ---- */

JNIEXPORT jbyteArray JNICALL FN(HttpClientGet)(JNIEnv *env, jclass cls, jstring url, jint flags) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL FN(HttpPostMultipartFile)(JNIEnv *env, jclass cls, jstring url, jstring temp,
                                                      jstring filePath, jbyteArray postStr, jint flags) {
    return NULL;
}
