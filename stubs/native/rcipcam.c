/*
 * Stand-in for the native IP-camera library "rcipcam" that com.obnolor.rcipcam.RCIPCam loads
 * (System.loadLibrary("rcipcam")). It plays the camera at the address ConnectCamera is given, over
 * that camera's HTTP port (the stand-in camera server, com.ixvovo.standin.CameraStandInServer):
 * ConnectCamera asks get_properties.cgi on its own thread and reports CONNECTED, or CONNECT_FAIL
 * when nothing answers, through the listener's OnStatus; PlayVideo fetches JPEG frames
 * (snapshot.cgi?channel=N) about ten a second and hands each to OnVideoData as an MJPG VIDEO_FRAME
 * until StopVideo or DisconnectCamera (a failed fetch reports DISCONNECTED); GetProperties gives
 * get_properties.cgi, MonitorStatus get_status.cgi (the monitored values, "led"), and
 * PTZControl sends ptz_control.cgi (action and param; the MOTOR action sets the light). Init
 * succeeds and discovery finds no camera (the listener is never called). The other natives do
 * nothing: commands on a camera answer RC_ERROR_BAD_PARAM, the other getters read nothing (0), and
 * there is no decoder, converter, echo canceller, audio codec or HTTP client for the app (false,
 * NULL or an empty array). Build with build.sh next to this file.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define RC_ERROR_OK 0
#define RC_ERROR_INTERNAL (-1)
#define RC_ERROR_BAD_STATUS (-2)
#define RC_ERROR_BAD_PARAM (-3)
#define RC_ERROR_DEVICE_MAX_SESSIONS (-19)
#define RC_ERROR_DEVICE_OPERATION_FAIL (-23)
#define RC_ERROR_DEVICE_NOT_DISCOVERED (-27)
#define RC_ERROR_DEVICE_CLOSED (-28)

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

static void close_all_sessions(JNIEnv *env);

JNIEXPORT void JNICALL FN(Deinit)(JNIEnv *env, jclass cls) {
    g_initialised = 0;
    close_all_sessions(env);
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

#define MAX_SESSIONS 8
#define MAX_HOST 64
#define FRAME_INTERVAL_US 100000
#define MAX_ANSWER (8 * 1024 * 1024)

typedef struct {
    int used;               /* the slot is a session (its handle is its index) */
    int closed;             /* DisconnectCamera or Deinit ended it */
    int connected;
    int video_gen;          /* PlayVideo and StopVideo change it; a video thread of an older one ends */
    int channel;
    int threads;            /* threads of the session still running; the last one frees the slot */
    char host[MAX_HOST];
    int port;
    jobject listener;       /* global references */
    jclass frame_class;
} session_t;

typedef struct {
    int handle;
    int gen;
} thread_arg_t;

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static session_t g_sessions[MAX_SESSIONS];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* The session of a handle that is open, or NULL; call with g_lock held. */
static session_t *open_session(jint handle) {
    if (handle < 0 || handle >= MAX_SESSIONS || !g_sessions[handle].used || g_sessions[handle].closed) {
        return NULL;
    }
    return &g_sessions[handle];
}

/* Frees a closed session no thread uses any more; call with g_lock held. */
static void release_if_done(JNIEnv *env, session_t *s) {
    if (s->used && s->closed && s->threads == 0) {
        (*env)->DeleteGlobalRef(env, s->listener);
        (*env)->DeleteGlobalRef(env, s->frame_class);
        memset(s, 0, sizeof(*s));
    }
}

static void close_session(JNIEnv *env, session_t *s) {
    s->closed = 1;
    s->connected = 0;
    s->video_gen++;
    release_if_done(env, s);
}

/*
 * GET path from host:port over HTTP/1.0. Returns the body of a 200 answer (malloc'd, *length
 * bytes, NUL-terminated), or NULL.
 */
static char *http_get(const char *host, int port, const char *path, int *length) {
    struct addrinfo hints, *addr;
    char port_text[16], request[1024];
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port_text, sizeof(port_text), "%d", port);
    if (getaddrinfo(host, port_text, &hints, &addr) != 0) {
        return NULL;
    }
    int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
    struct timeval timeout = {3, 0};
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
    }
    if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        freeaddrinfo(addr);
        return NULL;
    }
    freeaddrinfo(addr);
    int request_length = snprintf(request, sizeof(request),
                                  "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
    if (send(fd, request, request_length, MSG_NOSIGNAL) != request_length) {
        close(fd);
        return NULL;
    }
    int size = 0, capacity = 64 * 1024;
    char *answer = malloc(capacity + 1);
    ssize_t got;
    while (answer && (got = recv(fd, answer + size, capacity - size, 0)) > 0) {
        size += got;
        if (size == capacity) {
            char *bigger = capacity < MAX_ANSWER ? realloc(answer, capacity * 2 + 1) : NULL;
            if (!bigger) {
                free(answer);
                answer = NULL;
                break;
            }
            answer = bigger;
            capacity *= 2;
        }
    }
    close(fd);
    if (!answer) {
        return NULL;
    }
    answer[size] = 0;
    char *body = strstr(answer, "\r\n\r\n");
    if (strncmp(answer, "HTTP/1.", 7) != 0 || strlen(answer) < 12 || strncmp(answer + 8, " 200", 4) != 0 || !body) {
        free(answer);
        return NULL;
    }
    body += 4;
    *length = size - (int) (body - answer);
    memmove(answer, body, *length + 1);
    return answer;
}

/* GET from the camera of an open session, outside g_lock. */
static char *camera_get(jint handle, const char *path, int *length) {
    char host[MAX_HOST];
    int port;
    pthread_mutex_lock(&g_lock);
    session_t *s = open_session(handle);
    if (!s || !s->connected) {
        pthread_mutex_unlock(&g_lock);
        return NULL;
    }
    memcpy(host, s->host, sizeof(host));
    port = s->port;
    pthread_mutex_unlock(&g_lock);
    return http_get(host, port, path, length);
}

/* Copies the answer of a GET into buf; its length, or 0 when the camera did not answer. */
static jint camera_read(JNIEnv *env, jint handle, const char *path, jbyteArray buf) {
    int length = 0;
    char *answer = camera_get(handle, path, &length);
    if (!answer || !buf) {
        free(answer);
        return 0;
    }
    jsize capacity = (*env)->GetArrayLength(env, buf);
    if (length > capacity) {
        length = capacity;
    }
    (*env)->SetByteArrayRegion(env, buf, 0, length, (const jbyte *) answer);
    free(answer);
    return length;
}

static void call_status(JNIEnv *env, jobject listener, int status, int error) {
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID method = (*env)->GetMethodID(env, cls, "OnStatus", "(II)V");
    (*env)->CallVoidMethod(env, listener, method, status, error);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void call_video_data(JNIEnv *env, jobject listener, jclass frame_class, const char *jpeg, int length) {
    jobject frame = (*env)->NewObject(env, frame_class, (*env)->GetMethodID(env, frame_class, "<init>", "()V"));
    jbyteArray data = (*env)->NewByteArray(env, length);
    if (!frame || !data) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetByteArrayRegion(env, data, 0, length, (const jbyte *) jpeg);
    (*env)->SetObjectField(env, frame, (*env)->GetFieldID(env, frame_class, "data", "[B"), data);
    (*env)->SetBooleanField(env, frame, (*env)->GetFieldID(env, frame_class, "key", "Z"), JNI_TRUE);
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID method = (*env)->GetMethodID(env, cls, "OnVideoData", "(Lcom/obnolor/rcipcam/VIDEO_FRAME;)V");
    (*env)->CallVoidMethod(env, listener, method, frame);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, frame);
}

/* Ends a session thread: the session may be freed now. */
static void thread_done(JNIEnv *env, thread_arg_t *arg) {
    pthread_mutex_lock(&g_lock);
    g_sessions[arg->handle].threads--;
    release_if_done(env, &g_sessions[arg->handle]);
    pthread_mutex_unlock(&g_lock);
    free(arg);
    (*g_vm)->DetachCurrentThread(g_vm);
}

static void *connect_thread(void *p) {
    thread_arg_t *arg = p;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    int length = 0;
    char host[MAX_HOST];
    pthread_mutex_lock(&g_lock);
    session_t *s = &g_sessions[arg->handle];
    memcpy(host, s->host, sizeof(host));
    int port = s->port;
    pthread_mutex_unlock(&g_lock);
    char *answer = http_get(host, port, "/get_properties.cgi", &length);
    int answered = answer != NULL;
    free(answer);
    pthread_mutex_lock(&g_lock);
    int closed = s->closed;
    s->connected = answered && !closed;
    jobject listener = s->listener;
    pthread_mutex_unlock(&g_lock);
    if (!closed) {
        call_status(env, listener, answered ? 3 /* CONNECTED */ : 4 /* CONNECT_FAIL */,
                    answered ? RC_ERROR_OK : RC_ERROR_DEVICE_NOT_DISCOVERED);
    }
    thread_done(env, arg);
    return NULL;
}

static void *video_thread(void *p) {
    thread_arg_t *arg = p;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    session_t *s = &g_sessions[arg->handle];
    char path[64];
    for (;;) {
        pthread_mutex_lock(&g_lock);
        int playing = !s->closed && s->video_gen == arg->gen;
        snprintf(path, sizeof(path), "/snapshot.cgi?channel=%d", s->channel);
        jobject listener = s->listener;
        jclass frame_class = s->frame_class;
        pthread_mutex_unlock(&g_lock);
        if (!playing) {
            break;
        }
        int length = 0;
        char *jpeg = camera_get(arg->handle, path, &length);
        pthread_mutex_lock(&g_lock);
        playing = !s->closed && s->video_gen == arg->gen;
        if (playing && !jpeg) {
            s->connected = 0;
            s->video_gen++;
        }
        pthread_mutex_unlock(&g_lock);
        if (playing && jpeg) {
            call_video_data(env, listener, frame_class, jpeg, length);
        } else if (playing) {
            call_status(env, listener, 0 /* DISCONNECTED */, RC_ERROR_DEVICE_CLOSED);
        }
        free(jpeg);
        usleep(FRAME_INTERVAL_US);
    }
    thread_done(env, arg);
    return NULL;
}

/* Starts a thread of an open session; call with g_lock held. */
static int start_thread(jint handle, int gen, void *(*run)(void *)) {
    pthread_t thread;
    thread_arg_t *arg = malloc(sizeof(thread_arg_t));
    if (!arg) {
        return 0;
    }
    arg->handle = handle;
    arg->gen = gen;
    if (pthread_create(&thread, NULL, run, arg) != 0) {
        free(arg);
        return 0;
    }
    pthread_detach(thread);
    g_sessions[handle].threads++;
    return 1;
}

JNIEXPORT jint JNICALL FN(ConnectCamera)(JNIEnv *env, jclass cls, jstring ip, jstring peerId, jint pi, jstring user,
                                        jint videoQuality, jboolean passwordEncrypt, jstring passwd, jstring myId,
                                        jstring ppcn, jboolean logOutput, jint logLevel, jobject listener) {
    if (!g_initialised) {
        return RC_ERROR_BAD_STATUS;
    }
    if (!ip || !listener) {
        return RC_ERROR_BAD_PARAM;
    }
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    if (!host || !host[0] || strlen(host) >= MAX_HOST) {
        if (host) {
            (*env)->ReleaseStringUTFChars(env, ip, host);
        }
        return RC_ERROR_DEVICE_NOT_DISCOVERED;
    }
    /* found through the caller's class loader, which a library thread does not have */
    jclass frame_class = (*env)->FindClass(env, "com/obnolor/rcipcam/VIDEO_FRAME");
    if (!frame_class) {
        (*env)->ReleaseStringUTFChars(env, ip, host);
        return RC_ERROR_INTERNAL;
    }
    jint handle = RC_ERROR_DEVICE_MAX_SESSIONS;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (!g_sessions[i].used) {
            session_t *s = &g_sessions[i];
            memset(s, 0, sizeof(*s));
            s->used = 1;
            snprintf(s->host, sizeof(s->host), "%s", host);
            s->port = pi > 0 ? pi : 80;
            s->listener = (*env)->NewGlobalRef(env, listener);
            s->frame_class = (*env)->NewGlobalRef(env, frame_class);
            handle = i;
            if (!start_thread(handle, 0, connect_thread)) {
                close_session(env, s);
                handle = RC_ERROR_INTERNAL;
            }
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    return handle;
}

JNIEXPORT void JNICALL FN(DisconnectCamera)(JNIEnv *env, jclass cls, jint camHandle) {
    pthread_mutex_lock(&g_lock);
    session_t *s = open_session(camHandle);
    if (s) {
        close_session(env, s);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL FN(WriteComm)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray data) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(RegisterCommDataEvent)(JNIEnv *env, jclass cls, jint camHandle) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(UnregisterCommDataEvent)(JNIEnv *env, jclass cls, jint camHandle) {
}

static void close_all_sessions(JNIEnv *env) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (g_sessions[i].used && !g_sessions[i].closed) {
            close_session(env, &g_sessions[i]);
        }
    }
    pthread_mutex_unlock(&g_lock);
}

/* ---- getters ---- */

JNIEXPORT jint JNICALL FN(MonitorStatus)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray recvBuf) {
    return camera_read(env, camHandle, "/get_status.cgi", recvBuf);
}

JNIEXPORT jint JNICALL FN(GetParams)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray recvBuf) {
    return 0;
}

JNIEXPORT jint JNICALL FN(GetProperties)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray buf) {
    return camera_read(env, camHandle, "/get_properties.cgi", buf);
}

/* ---- commands on a camera handle ---- */

JNIEXPORT jint JNICALL FN(SetParams)(JNIEnv *env, jclass cls, jint camHandle, jbyteArray sendBuf) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT jint JNICALL FN(PlayVideo)(JNIEnv *env, jclass cls, jint camHandle, jint channel) {
    jint result = RC_ERROR_BAD_STATUS;
    pthread_mutex_lock(&g_lock);
    session_t *s = open_session(camHandle);
    if (s && s->connected) {
        s->channel = channel;
        s->video_gen++;
        result = start_thread(camHandle, s->video_gen, video_thread) ? RC_ERROR_OK : RC_ERROR_INTERNAL;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL FN(PlayVideoOverUdp)(JNIEnv *env, jclass cls, jint camHandle, jint channel) {
    return RC_ERROR_BAD_PARAM;
}

JNIEXPORT void JNICALL FN(StopVideo)(JNIEnv *env, jclass cls, jint camHandle) {
    pthread_mutex_lock(&g_lock);
    session_t *s = open_session(camHandle);
    if (s) {
        s->video_gen++;
    }
    pthread_mutex_unlock(&g_lock);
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
    char path[64];
    int length = 0;
    snprintf(path, sizeof(path), "/ptz_control.cgi?action=%d&param=%d", action, param);
    char *answer = camera_get(camHandle, path, &length);
    int answered = answer != NULL;
    free(answer);
    return answered ? RC_ERROR_OK : RC_ERROR_DEVICE_OPERATION_FAIL;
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
