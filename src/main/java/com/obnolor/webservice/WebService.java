/*
 * Client for a camera cloud service, written as a static facade on Android. It logs a user in,
 * keeps the session alive, and sends one-off requests for cameras, alarms, shares, collections,
 * version checks and push registration. Each request runs as an AsyncTask on Tools.threadpool, and
 * most of them build a query on a configurable URL head and read the JSON reply through
 * HttpClient.get_json. They map the reply's error and result codes to ERROR and hand the outcome
 * to the caller's listener from onPostExecute on the main thread. A login runs as one long task
 * that goes from login to camera fetch, collection fetch and then a five-minute keep-alive loop,
 * publishing the session into the shared static fields. Requests that carry a session read m_sid
 * from those fields, and several of them return BAD_STATUS unless login_status is LOGGED_ON.
 */
package com.obnolor.webservice;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.util.HttpClient;
import com.obnolor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {
    /**
     * The listener interfaces below are each called from the matching task's onPostExecute on the
     * main thread, with the ERROR decided in doInBackground. A call that returns BAD_STATUS up
     * front never starts a task, so its listener is not called.
     */
    public interface update_camera_listener {
        public void on_update_camera_result(ERROR error);
    }

    public interface share_camera_listener {
        public void on_share_camera_result(ERROR error, String share_id, String share_url, String share_qrcode);
    }

    public interface disshare_camera_listener {
        public void on_disshare_camera_result(ERROR error);
    }

    /**
     * ssl is true when the share check reply's ssl value is non-zero. id is whatever
     * RCIPCam.DecryptCameraID returned, and it is null together with INVALID_SHARE_ID when that
     * call returns null.
     */
    public interface get_collection_camera_listener {
        public void on_get_collection_camera_result(ERROR error, String id, boolean ssl);
    }

    public interface add_collection_listener {
        public void on_add_collection_result(ERROR error, String alias, String cover_url);
    }

    /**
     * share_id comes back in the URL-encoded form that remove_collection sent, not as the caller's
     * original string.
     */
    public interface remove_collection_listener {
        public void on_remove_collection_result(ERROR error, String share_id);
    }

    public interface get_collection_listener {
        public void on_get_collection_result(ERROR error, String alias, String cover_url);
    }

    /**
     * done is true only when the push server answered with HTTP status 200. A connect failure, a
     * write failure or any other status gives false.
     */
    public interface update_devices_to_push_listener {
        public void on_update_devices_to_push_result(Boolean done);
    }

    /**
     * Session state shared by all callers and rewritten by the login task's callbacks on the main
     * thread. login_status and error describe the last transition. user_id and user_alias hold the
     * logged-on account's uid and display name, or empty strings otherwise.
     */
    public static LOGIN_STATUS   login_status               = LOGIN_STATUS.IDLE;
    public static ERROR          error                      = ERROR.NO_ERROR;
    public static String         user_id                    = "";
    public static String         user_alias                 = "";
    /**
     * Set when a login fails. locked_badauth is true for server result -2, and retry_times_badauth
     * holds the reply's loginfailed count for result -1. Both go back to false and 0 when a login
     * ends for any other reason.
     */
    public static boolean        locked_badauth             = false;
    public static int            retry_times_badauth        = 0;
    /**
     * Filled only when a login ends with NO_ACTIVATED (result -4), from the reply's user_type and
     * authcode. get_activate_url puts both into the activation page query.
     */
    public static String         activate_user_type         = "";
    public static String         activate_auth_code         = "";
    /**
     * Session id that the server hands out with a NEED_VERTIFICATION reply. The next account login
     * that carries a code sends it, and get_vetification_code_image_url adds it to the code image
     * request. Any other login failure overwrites it with an empty string.
     */
    private static String        m_vertification_code_sid   = "";

    /**
     * Lists published by the login task after a full fetch. onProgressUpdate replaces these
     * references with the task's own list objects, not copies, so a relogin clears and refills
     * these same objects.
     */
    public static ArrayList<SERVICE_CAMERA_INFO> cameras = new ArrayList<SERVICE_CAMERA_INFO>();
    public static ArrayList<SERVICE_COLLECTION_INFO> collections = new ArrayList<SERVICE_COLLECTION_INFO>();

    /**
     * Raw session id of the logged-on user, stored as the server returned it. Each request
     * URL-encodes its own copy before sending it. It is empty whenever login_status is not
     * LOGGED_ON.
     */
    private static String        m_sid                      = "";
    /**
     * m_apk_version is sent as the version parameter of every login and of the user info,
     * forgotten password, registration and activation page URLs. m_client_id is sent as the m
     * parameter next to it and defaults to 1.
     */
    private static String        m_apk_version              = "";
    private static int           m_client_id                = 1;

    /**
     * Base URLs for each service. set_url_head replaces all of them in one call.
     */
    private static String        CHECK_LATEST_VERSION_URL_HEAD        = "https://updates.example/upbin/api.php";

    private static String        CLIENT_WEBSERVIVE_URL_HEAD           = "https://cloud.example/api/client.php";
    private static String        CURRENT_USER_INFO_URL_HEAD           = "https://cloud.example/mobile_user.html";
    private static String        CLIENT_FORGET_PASSWORD_URL_HEAD      = "https://cloud.example/mobile_forget.html";
    private static String        CLIENT_NEW_USER_URL_HEAD             = "https://cloud.example/mobile_register.html";
    private static String        CLIENT_ACTIVATE_URL_HEAD             = "https://cloud.example/mobile_verify.html";
    private static String        CLIENT_VETIFICATION_CODE_URL_HEAD    = "https://cloud.example/api/verifycode.php";

    public static void set_apk_version(String app_version) {
        m_apk_version = app_version;
    }

    public static void set_client_id(int client_id) {
        m_client_id = client_id;
    }

    /**
     * Replaces every base URL. Tasks read these fields when they build a URL in doInBackground, so
     * a change applies to requests built afterwards, including the next login or keep-alive step
     * of a login task that is already running.
     */
    public static void set_url_head(String check_latest_version_head,
                                    String client_webservice_head,
                                    String current_user_info_head,
                                    String forget_password_head,
                                    String new_user_head,
                                    String activate_head,
                                    String vetification_code_head) {
        CHECK_LATEST_VERSION_URL_HEAD = check_latest_version_head;

        CLIENT_WEBSERVIVE_URL_HEAD = client_webservice_head;
        CURRENT_USER_INFO_URL_HEAD = current_user_info_head;
        CLIENT_FORGET_PASSWORD_URL_HEAD = forget_password_head;
        CLIENT_NEW_USER_URL_HEAD = new_user_head;
        CLIENT_ACTIVATE_URL_HEAD = activate_head;
        CLIENT_VETIFICATION_CODE_URL_HEAD = vetification_code_head;
    }

    /**
     * Called on every login state change with no arguments. A listener reads login_status, error
     * and the other static fields to learn what happened.
     */
    public interface Login_Listener {
        public void on_login_status_changed();
    }

    /**
     * Result codes shared by all requests. NETWORK_ERROR means HttpClient.get_json gave null.
     * SVR_ERROR covers a negative error field, an unexpected result code or a reply that fails to
     * parse. BAD_STATUS is returned up front when a call needs a LOGGED_ON session; the share
     * calls also use it for an unexpected result.
     */
    public enum ERROR {
        NO_ERROR,
        BAD_STATUS,
        NETWORK_ERROR,
        SVR_ERROR,
        BAD_AUTH,
        NEED_VERTIFICATION,
        NO_ACTIVATED,
        REGISTERED_BY_OTHERS,
        INVALID_SHARE_ID,
        SHARE_ID_EXISTS,
    }

    /**
     * IDLE until a login starts. LOGGING_IN while the first login runs, or while a failed
     * keep-alive forces a relogin. LOGGED_ON once cameras and collections have been fetched.
     */
    public enum LOGIN_STATUS {
        IDLE,
        LOGGING_IN,
        LOGGED_ON,
    }

    /**
     * Selects the login query. ACCOUNT sends username and password; the other types send openid
     * and access_token to login_oauth with type qq, facebook or weixin.
     */
    public enum LOGIN_TYPE {
        ACCOUNT,
        QQ,
        FACEBOOK,
        WECHAT,
    }

    /**
     * One bound camera. The login task fills only obj_id, alias, id, https, user, pwd and model
     * from the getobjs reply, and https is true when its ssl value is the string "1". This code
     * leaves the other fields null.
     */
    public static class SERVICE_CAMERA_INFO {
        public String obj_id;
        public String type;
        public String model;
        public String ddns_host;
        public String ddns_port;
        public String id;
        public String user;
        public String pwd;
        public String firmware_ver;
        public String webui_ver;
        public boolean https;
        public String mode;
        public String weixin;
        public String push;
        public String ssl;
        public String alias;
        public String email;
        public String synctime;
        public String relay;
        public String alarm_lv;
        public String relogin;
    }

    /**
     * One collected share from the share get reply: collection_id is its share_id and cover_url is
     * its cover.
     */
    public static class SERVICE_COLLECTION_INFO {
        public String collection_id;
        public String alias;
        public String cover_url;
    }

    /**
     * Listeners notified on login changes. Notifications iterate this list directly, so adding or
     * removing a listener from inside on_login_status_changed can throw
     * ConcurrentModificationException.
     */
    private static ArrayList<Login_Listener> m_login_listener_list = new ArrayList<Login_Listener>();

    /**
     * A listener that is already present is ignored, so each one is notified at most once per
     * change.
     */
    public static void add_login_listener(Login_Listener listener) {
        if (!m_login_listener_list.contains(listener)) {
            m_login_listener_list.add(listener);
        }
    }

    public static void remove_login_listener(Login_Listener listener) {
        m_login_listener_list.remove(listener);
    }

    /**
     * Inputs to one login task; id, token, vertification_code and sid arrive already URL-encoded.
     * After its first full success the task rewrites exit_on_failed, vertification_code and sid.
     */
    private static class LoginTaskParams {
        public LOGIN_TYPE type = LOGIN_TYPE.ACCOUNT;
        public String id = "";
        public String token = "";
        public String vertification_code = "";
        public String sid = "";
        public boolean exit_on_failed = false;
    }

    /**
     * Snapshot passed to publishProgress. The task reuses one instance for its whole life, so
     * status, sid and both lists keep their last values between publications.
     */
    private static class LoginTaskProgress {
        public WebService.LOGIN_STATUS status = LOGIN_STATUS.IDLE;
        public String uid = "";
        public String alias = "";
        public String sid = "";
        public ArrayList<SERVICE_CAMERA_INFO> cameras_list = new ArrayList<SERVICE_CAMERA_INFO>();
        public ArrayList<SERVICE_COLLECTION_INFO> collections_list = new ArrayList<SERVICE_COLLECTION_INFO>();
    }

    /**
     * Why a login task ended. Only the fields that belong to its error are set; the rest keep
     * these defaults, which onPostExecute copies into the static fields.
     */
    private static class LoginTaskResult {
        public WebService.ERROR error = ERROR.NO_ERROR;
        public boolean locked = false;
        public int can_retry_auth_times = 0;
        public String activate_user_type = "";
        public String activate_auth_code = "";
        public String sid = "";
    }

    /**
     * Long-running login worker. doInBackground loops as a state machine until it breaks out with
     * a failure or is cancelled. Successes are reported through publishProgress and the final
     * failure through onPostExecute.
     */
    private static class LoginTask extends AsyncTask<LoginTaskParams, LoginTaskProgress, LoginTaskResult> {
        /**
         * LOGIN sends the login query. GET_CAMERAS and GET_COLLECTIONS fetch the lists with the
         * new sid. KEEP_ALIVE pings every five minutes and falls back to LOGIN when the server
         * rejects the session.
         */
        private enum STATE {
            LOGIN,
            GET_CAMERAS,
            GET_COLLECTIONS,
            KEEP_ALIVE,
        }

        @Override
        protected LoginTaskResult doInBackground(LoginTaskParams... params) {
            LoginTaskResult result = new LoginTaskResult();
            LoginTaskProgress progress = new LoginTaskProgress();
            STATE state = STATE.LOGIN;
            String url = null;
            // Session id after URL encoding, used in every later query of this task.
            String sid = "";
            // Uptime in milliseconds before which the loop only waits; 0 lets the first step run
            // at once.
            long run_time = 0;

            // Inside the switch, continue starts the next loop pass, while break only leaves the
            // switch and then reaches the break after it, ending the task with result. So every
            // break in the cases below is a final failure.
            while (true) {
                if (isCancelled()) {
                    break;
                }
                // Waits in one-second naps rather than one long sleep, so a cancellation is seen
                // within about a second. After a network failure, for example, run_time is now
                // plus 10000, which gives about ten naps before the retry.
                if (SystemClock.uptimeMillis() < run_time) {
                    SystemClock.sleep(1000);
                    continue;
                }
                switch (state) {
                    case LOGIN: {
                        // For ACCOUNT the query is act=login with username and password. A
                        // non-empty code adds code and the sid from the earlier NEED_VERTIFICATION
                        // reply, both already encoded by login_with_account.
                        if (params[0].type == LOGIN_TYPE.ACCOUNT) {
                            url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=login&username=" + params[0].id + "&password=" + params[0].token;
                            if (!params[0].vertification_code.equals("")) {
                                url += "&code=" + params[0].vertification_code + "&sid=" + params[0].sid;
                            }
                        } else if (params[0].type == LOGIN_TYPE.QQ) {
                            url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=login_oauth&type=qq&openid=" + params[0].id + "&access_token=" + params[0].token;
                        } else if (params[0].type == LOGIN_TYPE.FACEBOOK) {
                            url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=login_oauth&type=facebook&openid=" + params[0].id + "&access_token=" + params[0].token;
                        } else if(params[0].type == LOGIN_TYPE.WECHAT) {
                            url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=login_oauth&type=weixin&openid=" + params[0].id + "&access_token=" + params[0].token;
                        }
                        // Every login query ends with the client id from set_client_id, client=1,
                        // and the app version from set_apk_version.
                        url += "&m=" + m_client_id + "&client=1&version=" + m_apk_version;
                        JSONObject json = HttpClient.get_json(url);
                        // A null reply counts as a network failure. With exit_on_failed the task
                        // ends with NETWORK_ERROR; otherwise the same state is retried after 10000
                        // ms.
                        if (json == null) {
                            if (params[0].exit_on_failed) {
                                result.error = ERROR.NETWORK_ERROR;
                                break;
                            } else {
                                run_time = SystemClock.uptimeMillis() + 10000;
                                continue;
                            }
                        }
                        try {
                            // A negative error field ends the task with SVR_ERROR, whatever the
                            // result field says.
                            int err = json.getInt("error");
                            if (err < 0) {
                                result.error = ERROR.SVR_ERROR;
                                break;
                            } else {
                                int res = json.getInt("result");
                                // Example: {"error":0,"result":-1,"loginfailed":2} ends the task
                                // with BAD_AUTH, and retry_times_badauth becomes 2 after
                                // onPostExecute.
                                if (res == -1) {
                                    result.error = ERROR.BAD_AUTH;
                                    result.can_retry_auth_times = json.getInt("loginfailed");
                                    break;
                                } else if (res == -2) {
                                    result.error = ERROR.BAD_AUTH;
                                    result.locked = true;
                                    break;
                                } else if (res == -3) {
                                    // The sid from this reply ends up in m_vertification_code_sid,
                                    // where the code image URL and the next account login with a
                                    // code pick it up.
                                    result.error = ERROR.NEED_VERTIFICATION;
                                    result.sid = json.getString("sid");
                                    // { "error": 0, "result": -3, "sid": "xxxxxxxxxxxxx" }
                                    break;
                                } else if (res == -4) {
                                    // -4 reports an account that needs activation; user_type and
                                    // authcode feed get_activate_url.
                                    result.error = ERROR.NO_ACTIVATED;
                                    result.activate_user_type = json.getString("user_type");
                                    result.activate_auth_code = json.getString("authcode");
                                    break;
                                } else {
                                    // Any other result, including 0, is a success. The raw sid
                                    // goes into progress and from there into m_sid, while the
                                    // local sid is encoded for the queries that follow.
                                    sid = json.getString("sid");
                                    progress.status = LOGIN_STATUS.LOGGED_ON;
                                    JSONObject data = json.getJSONObject("data");
                                    progress.sid = sid;
                                    progress.uid = data.getString("uid");
                                    progress.alias = data.getString("name");
                                    // An empty display name falls back to the account's username.
                                    if (progress.alias.equals("")) progress.alias = data.getString("username");
                                    // LOGGED_ON is only stored in progress here. Nothing is
                                    // published until the collections have been fetched as well.
                                    state = STATE.GET_CAMERAS;
                                    try {
                                        // Java requires every platform to support UTF-8, so the
                                        // empty catch is not reached in practice.
                                        sid = URLEncoder.encode(sid,"UTF-8");
                                    } catch (UnsupportedEncodingException e) {}
                                }
                            }
                        } catch (Exception e) {
                            // A missing key or a wrong type in the reply, such as a reply with no
                            // data object, ends the task as SVR_ERROR.
                            result.error = ERROR.SVR_ERROR;
                            break;
                        }
                        // Reached only on success, so the next pass runs GET_CAMERAS without
                        // delay.
                        continue;
                    }
                    case GET_CAMERAS: {
                        // Lists the cameras bound to this session.
                        url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=getobjs&sid=" + sid;
                        JSONObject json = HttpClient.get_json(url);
                        if (json == null) {
                            if (params[0].exit_on_failed) {
                                result.error = ERROR.NETWORK_ERROR;
                                break;
                            } else {
                                run_time = SystemClock.uptimeMillis() + 10000;
                                continue;
                            }
                        }
                        try {
                            int err = json.getInt("error");
                            if (err < 0) {
                                result.error = ERROR.SVR_ERROR;
                                break;
                            } else {
                                JSONArray cameras_array = json.getJSONArray("data");
                                // Cleared before filling, because a relogin repeats this state
                                // with the same progress object.
                                progress.cameras_list.clear();
                                for (int i = 0; i < cameras_array.length(); i++) {
                                    SERVICE_CAMERA_INFO info = new SERVICE_CAMERA_INFO();
                                    JSONObject data = cameras_array.getJSONObject(i);
                                    info.obj_id = data.getString("obj_id");
                                    info.alias = data.getString("alias");
                                    info.id = data.getString("id");
                                    // https is true only when ssl is exactly the string "1"; "0"
                                    // or "true" both give false.
                                    info.https = data.getString("ssl").equals("1");
                                    info.user = data.getString("user");
                                    info.pwd = data.getString("pwd");
                                    info.model = data.getString("model");
                                    progress.cameras_list.add(info);
                                }
                                // Advances only after the whole array has parsed; one bad entry
                                // ends the task with SVR_ERROR.
                                state = STATE.GET_COLLECTIONS;
                            }
                        } catch (Exception e) {
                            result.error = ERROR.SVR_ERROR;
                            break;
                        }
                        continue;
                    }
                    case GET_COLLECTIONS: {
                        // Fetches the user's collected shares from the reply's share array.
                        url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=get&sid=" + sid;
                        JSONObject json = HttpClient.get_json(url);
                        if (json == null) {
                            if (params[0].exit_on_failed) {
                                result.error = ERROR.NETWORK_ERROR;
                                break;
                            } else {
                                run_time = SystemClock.uptimeMillis() + 10000;
                                continue;
                            }
                        }
                        try {
                            int err = json.getInt("error");
                            if (err < 0) {
                                result.error = ERROR.SVR_ERROR;
                                break;
                            }
                            else {
                                JSONArray collections_array = json.getJSONArray("share");
                                progress.collections_list.clear();
                                for (int i = 0; i < collections_array.length(); i++) {
                                    SERVICE_COLLECTION_INFO info = new SERVICE_COLLECTION_INFO();
                                    JSONObject data = collections_array.getJSONObject(i);
                                    info.collection_id = data.getString("share_id");
                                    info.alias = data.getString("alias");
                                    info.cover_url = data.getString("cover");
                                    progress.collections_list.add(info);
                                }
                                // First publication of a login: onProgressUpdate sees LOGGED_ON
                                // and installs the sid, the user and both lists. A relogin after a
                                // failed keep-alive also ends here and publishes LOGGED_ON again.
                                publishProgress(progress);
                                state = STATE.KEEP_ALIVE;
                                // The first keep-alive is due 300000 ms, five minutes, after this
                                // point.
                                run_time = SystemClock.uptimeMillis() + 300000;
                                params[0].exit_on_failed = false; // if keep alive failed, retry login.
                                // The code and its sid are cleared, so a relogin sends a plain
                                // login query without them.
                                params[0].vertification_code = "";
                                params[0].sid = "";
                                continue;
                            }
                        } catch (Exception e) {
                            result.error = ERROR.SVR_ERROR;
                            continue;
                        }
                    }
                    case KEEP_ALIVE: {
                        // Keep-alive never ends the task. A null reply retries after 10000 ms,
                        // whatever exit_on_failed says.
                        url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=keeplive&sid=" + sid;
                        JSONObject json = HttpClient.get_json(url);
                        if (json == null) {
                            run_time = SystemClock.uptimeMillis() + 10000;
                            Log.e("obnolor webservice", "send keepalive failed and continue after 10 seconds");
                            continue;
                        }
                        try {
                            int err = json.getInt("error");
                            // A negative error means the session is no longer accepted. The task
                            // goes back to LOGIN with the stored credentials and publishes
                            // LOGGING_IN, which makes onProgressUpdate clear the session fields.
                            // LOGIN runs on the next pass, because run_time already lies in the
                            // past.
                            if (err < 0) {
                                state = STATE.LOGIN;
                                progress.status = LOGIN_STATUS.LOGGING_IN;
                                publishProgress(progress);
                                Log.e("obnolor webservice", "send keepalive failed with error: " + json.getInt("error") + " , and reloggin");
                                continue;
                            }
                        } catch (Exception e) {
                            // A reply that cannot be read is handled like a rejected session.
                            state = STATE.LOGIN;
                            progress.status = LOGIN_STATUS.LOGGING_IN;
                            publishProgress(progress);
                            Log.e("obnolor webservice", "send keepalive failed and reloggin");
                            continue;
                        }
                        // Success schedules the next ping five minutes later.
                        run_time = SystemClock.uptimeMillis() + 300000;
                        Log.e("obnolor webservice", "send keepalive succeed and continue after 5 minutes");
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
                // Reached only through a break in the switch, which always means the task is
                // ending with result.error set.
                break;
            }
            // When the task was cancelled the result is still returned, but AsyncTask then calls
            // onCancelled instead of onPostExecute.
            return result;
        }

        @Override
        protected void onProgressUpdate(LoginTaskProgress... values) {
            super.onProgressUpdate(values);
            if (isCancelled() == false) {
                login_status = values[0].status;
                if (login_status == LOGIN_STATUS.LOGGED_ON) {
                    error = ERROR.NO_ERROR;
                    WebService.user_id = values[0].uid;
                    WebService.user_alias = values[0].alias;
                    cameras = values[0].cameras_list;
                    collections = values[0].collections_list;
                    m_sid = values[0].sid;
                } else {
                    // Any other status, in practice LOGGING_IN during a relogin, wipes the user,
                    // the cameras and the session id, but leaves collections as they are.
                    error = ERROR.NO_ERROR;
                    WebService.user_id = "";
                    WebService.user_alias = "";
                    cameras.clear();
                    m_sid = "";
                }
                // Listeners run after the fields are updated, so they see the new values.
                for (Login_Listener l : m_login_listener_list) {
                    l.on_login_status_changed();
                }
            }
        }

        @Override
        protected void onPostExecute(LoginTaskResult result) {
            super.onPostExecute(result);
            if (isCancelled() == false) {
                login_status = LOGIN_STATUS.IDLE;
                error = result.error;
                WebService.user_id = "";
                WebService.user_alias = "";
                cameras.clear();
                m_sid = "";
                locked_badauth = result.locked;
                retry_times_badauth = result.can_retry_auth_times;
                // Empty unless this failure was NEED_VERTIFICATION, so a sid from an earlier
                // attempt is dropped.
                m_vertification_code_sid = result.sid;
                activate_user_type = result.activate_user_type;
                activate_auth_code = result.activate_auth_code;
                for (Login_Listener l : m_login_listener_list) {
                    l.on_login_status_changed();
                }
            }
        }
    }

    /**
     * Only one login task runs at a time, because the login calls require IDLE. logout cancels
     * this task.
     */
    private static LoginTask                  m_login_task               = null;

    /**
     * Starts an account login and returns NO_ERROR at once, or BAD_STATUS when a login is already
     * running or logged on. The outcome arrives through Login_Listener. vertification_code must
     * not be null; pass an empty string when no code is needed.
     */
    public static ERROR login_with_account(String id, String token, String vertification_code, boolean exit_on_failed) {
        if (login_status != LOGIN_STATUS.IDLE) return ERROR.BAD_STATUS;
        LoginTaskParams params = new LoginTaskParams();
        params.type = LOGIN_TYPE.ACCOUNT;
        try {
            params.id = URLEncoder.encode(id,"utf-8");
            params.token = URLEncoder.encode(token,"utf-8");
            // The code and the sid are only sent together, and the sid is the one saved from the
            // last NEED_VERTIFICATION reply.
            if (!vertification_code.equals("")) {
                params.vertification_code = URLEncoder.encode(vertification_code,"utf-8");
                params.sid = URLEncoder.encode(m_vertification_code_sid,"utf-8");
            }
        } catch (Exception e) {
            // If encoding fails the raw strings are used instead. An empty code stays empty, and
            // the task then sends no code.
            params.id = id;
            params.token = token;
            params.vertification_code = vertification_code;
            params.sid = m_vertification_code_sid;
        }
        params.exit_on_failed = exit_on_failed;
        m_login_task = new LoginTask();
        m_login_task.executeOnExecutor(Tools.threadpool, params);
        login_status = LOGIN_STATUS.LOGGING_IN;
        // Listeners are told about LOGGING_IN directly from this call.
        for (Login_Listener l : m_login_listener_list) {
            l.on_login_status_changed();
        }
        return ERROR.NO_ERROR;
    }

    /**
     * Same flow as login_with_account but without a verification code. Passing type ACCOUNT here
     * would send id and token as username and password.
     */
    public static ERROR login_with_authorization(LOGIN_TYPE type, String id, String token, boolean exit_on_failed) {
        if (login_status != LOGIN_STATUS.IDLE) return ERROR.BAD_STATUS;
        LoginTaskParams params = new LoginTaskParams();
        params.type = type;
        try {
            params.id = URLEncoder.encode(id,"utf-8");
            params.token = URLEncoder.encode(token,"utf-8");
        } catch (Exception e) {
            params.id = id;
            params.token = token;
        }
        params.exit_on_failed = exit_on_failed;
        m_login_task = new LoginTask();
        m_login_task.executeOnExecutor(Tools.threadpool, params);
        login_status = LOGIN_STATUS.LOGGING_IN;
        for (Login_Listener l : m_login_listener_list) {
            l.on_login_status_changed();
        }
        return ERROR.NO_ERROR;
    }

    /**
     * Does nothing when already IDLE. Otherwise it cancels the login task with interruption and
     * resets the session fields at once; the isCancelled checks in the task's callbacks keep late
     * callbacks from undoing this.
     */
    public static void logout() {
        if (login_status == WebService.LOGIN_STATUS.IDLE) return;
        m_login_task.cancel(true);
        login_status = LOGIN_STATUS.IDLE;
        error = ERROR.NO_ERROR;
        WebService.user_id = "";
        WebService.user_alias = "";
        cameras.clear();
        m_sid = "";
    }

    /**
     * Returns an empty string unless logged on, and puts m_sid into the session parameter in the
     * form it is stored.
     */
    public static String get_current_user_info_url() {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return "";
        return CURRENT_USER_INFO_URL_HEAD + "?session=" + m_sid + "&client=1&m=" + m_client_id + "&version=" + m_apk_version;
    }

    /**
     * lng is zh_cn when Tools.check_language returns an empty string, and en for any other value.
     */
    public static String get_forget_password_url() {
        return CLIENT_FORGET_PASSWORD_URL_HEAD + "?lng=" + (Tools.check_language().equals("")?"zh_cn":"en") + "&client=1&m=" + m_client_id + "&version=" + m_apk_version;
    }

    public static String get_new_user_url() {
        return CLIENT_NEW_USER_URL_HEAD + "?lng=" + (Tools.check_language().equals("")?"zh_cn":"en") + "&client=1&m=" + m_client_id + "&version=" + m_apk_version;
    }

    /**
     * A fresh Math.random value in _t makes each URL different, so a new code image is loaded. sid
     * is the one saved from the NEED_VERTIFICATION reply.
     */
    public static String get_vetification_code_image_url() {
        return CLIENT_VETIFICATION_CODE_URL_HEAD + "?_t=" + Math.random() + "&sid=" + m_vertification_code_sid;
    }

    /**
     * Uses activate_user_type and activate_auth_code from the last NO_ACTIVATED login; both are
     * empty otherwise.
     */
    public static String get_activate_url() {
        return CLIENT_ACTIVATE_URL_HEAD + "?lng=" + (Tools.check_language().equals("")?"zh_cn":"en") + "&user_type=" + activate_user_type + "&authcode=" + activate_auth_code + "&client=1&m=" + m_client_id + "&version=" + m_apk_version;
    }

    public interface add_camera_listener {
        void on_add_camera_result(ERROR error, String object_id);
    }

    /**
     * Binds a camera to the account. Returns BAD_STATUS unless logged on; otherwise the server's
     * answer arrives through listener, which must not be null. alias and sid are URL-encoded here,
     * while id is sent as given.
     */
    public static ERROR add_camera(String alias, String id, boolean https, int model, add_camera_listener listener) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;

        // Local classes such as this one carry the arguments into the task and the listener back
        // out to onPostExecute.
        class AddCameraTaskParams {
            public add_camera_listener listener;
            public String id;
            public boolean https;
            public String alias;
            public int model;
            public String sid;
        }
        AddCameraTaskParams params = new AddCameraTaskParams();
        params.listener = listener;
        params.id = id;
        params.https = https;
        params.alias = alias;
        params.model = model;
        params.sid = m_sid;
        try {
            params.alias = URLEncoder.encode(params.alias,"UTF-8");
            params.sid = URLEncoder.encode(params.sid,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class AddCameraTaskResult {
            public ERROR error;
            public String object_id;
            public add_camera_listener listener;
        }
        class AddCameraTask extends AsyncTask<AddCameraTaskParams, Void, AddCameraTaskResult> {

            @Override
            protected AddCameraTaskResult doInBackground(AddCameraTaskParams... params) {
                AddCameraTaskResult result = new AddCameraTaskResult();
                result.listener = params[0].listener;
                // ssl is sent as the text of the boolean, true or false, and model as a decimal
                // number.
                JSONObject json = HttpClient.get_json(CLIENT_WEBSERVIVE_URL_HEAD + "?act=bindobj&sid=" + params[0].sid + "&id=" + params[0].id + "&alias=" + params[0].alias + "&ssl=" + params[0].https + "&model=" + params[0].model );
                if (json == null) {
                    result.error = ERROR.NETWORK_ERROR;
                    return result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        result.error = ERROR.SVR_ERROR;
                        return result;
                    } else {
                        int res = json.getInt("result");
                        // 0 returns the new obj_id. -3 means REGISTERED_BY_OTHERS. Any other
                        // result is SVR_ERROR, with object_id left null.
                        if (res == 0) {
                            result.error = ERROR.NO_ERROR;
                            result.object_id = json.getString("obj_id");
                        } else if (res == -3) {
                            result.error = ERROR.REGISTERED_BY_OTHERS;
                        } else {
                            result.error = ERROR.SVR_ERROR;
                        }
                    }
                } catch (Exception e) {
                    result.error = ERROR.SVR_ERROR;
                }
                return result;
            }

            /**
             * Runs on the main thread. The listener gets a null object_id on every error.
             */
            protected void onPostExecute(AddCameraTaskResult result) {
                super.onPostExecute(result);
                result.listener.on_add_camera_result(result.error, result.object_id);
            }
        }

        AddCameraTask task = new AddCameraTask();
        task.executeOnExecutor(Tools.threadpool, params);
        return ERROR.NO_ERROR;
    }

    public interface delete_camera_listener {
        void on_delete_camera_result(ERROR error);
    }

    /**
     * Unbinds a camera by obj_id. Returns BAD_STATUS unless logged on, and only result 0 counts as
     * success.
     */
    public static ERROR delete_camera(String object_id, delete_camera_listener listener) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;

        class DeleteCameraTaskParams {
            public delete_camera_listener listener;
            public String obj_id;
            public String sid;
        }
        DeleteCameraTaskParams params = new DeleteCameraTaskParams();
        params.listener = listener;
        params.obj_id = object_id;
        params.sid = m_sid;
        try {
            params.obj_id = URLEncoder.encode(params.obj_id,"UTF-8");
            params.sid = URLEncoder.encode(params.sid,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class DeleteCameraTaskResult {
            public ERROR error;
            public delete_camera_listener listener;
        }
        class DeleteCameraTask extends AsyncTask<DeleteCameraTaskParams, Void, DeleteCameraTaskResult> {

            @Override
            protected DeleteCameraTaskResult doInBackground(DeleteCameraTaskParams... params) {
                DeleteCameraTaskResult result = new DeleteCameraTaskResult();
                result.listener = params[0].listener;
                // Both obj_id and sid were encoded before the task was queued.
                JSONObject json = HttpClient.get_json(CLIENT_WEBSERVIVE_URL_HEAD + "?act=unbindobj&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id );
                if (json == null) {
                    result.error = ERROR.NETWORK_ERROR;
                    return result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        result.error = ERROR.SVR_ERROR;
                        return result;
                    } else {
                        int res = json.getInt("result");
                        if (res == 0) {
                            result.error = ERROR.NO_ERROR;
                        } else {
                            result.error = ERROR.SVR_ERROR;
                        }
                    }
                } catch (Exception e) {
                    result.error = ERROR.SVR_ERROR;
                }
                return result;
            }

            protected void onPostExecute(DeleteCameraTaskResult result) {
                super.onPostExecute(result);
                result.listener.on_delete_camera_result(result.error);
            }
        }

        DeleteCameraTask task = new DeleteCameraTask();
        task.executeOnExecutor(Tools.threadpool, params);
        return ERROR.NO_ERROR;
    }

    public interface get_cameras_alarm_list_listener {
        /**
         * Per-camera alarm counters: unread comes from the reply's unread value and total from its
         * alarms value.
         */
        class CAMERA_ALARM_INFO {
            public String obj_id = "";
            public String id = "";
            public int unread = 0;
            public int total = 0;
        }
        void on_get_cameras_alarm_list_result(ERROR error, ArrayList<CAMERA_ALARM_INFO> cameras_alarm_infos);
    }

    /**
     * Fetches alarm counters for every camera. Unlike most session calls it does not check
     * login_status, so without a session it sends an empty sid and reports whatever the server
     * replies.
     */
    public static void get_cameras_alarm_list(get_cameras_alarm_list_listener listener) {
        class GetCamerasAlarmListTaskParams {
            public String sid;
            public get_cameras_alarm_list_listener listener;
        }
        GetCamerasAlarmListTaskParams params = new GetCamerasAlarmListTaskParams();
        params.listener = listener;
        params.sid = m_sid;
        try {
            params.sid = URLEncoder.encode(params.sid,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class GetCamerasAlarmListTaskResult {
            public ERROR error;
            public ArrayList<get_cameras_alarm_list_listener.CAMERA_ALARM_INFO> cameras_alarm_list;
            public get_cameras_alarm_list_listener listener;
        }
        class GetCamerasAlarmListTask extends AsyncTask<GetCamerasAlarmListTaskParams, Void, GetCamerasAlarmListTaskResult> {

            @Override
            protected GetCamerasAlarmListTaskResult doInBackground(GetCamerasAlarmListTaskParams... params) {
                GetCamerasAlarmListTaskResult result = new GetCamerasAlarmListTaskResult();
                result.cameras_alarm_list = new ArrayList<get_cameras_alarm_list_listener.CAMERA_ALARM_INFO>();
                result.listener = params[0].listener;
                // The listener always receives a list, never null; it stays empty on NETWORK_ERROR
                // or on a negative error field.
                JSONObject json = HttpClient.get_json(CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarms&sid=" + params[0].sid );
                if (json == null) {
                    result.error = ERROR.NETWORK_ERROR;
                    return result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        result.error = ERROR.SVR_ERROR;
                        return result;
                    } else {
                        int res = json.getInt("result");
                        // A result other than 0 still reports NO_ERROR, with an empty list.
                        if (res == 0) {
                            JSONArray cameras_alarm_info_array = json.getJSONArray("data");
                            for (int i = 0; i < cameras_alarm_info_array.length(); i++) {
                                JSONObject camera_alarm_info = cameras_alarm_info_array.getJSONObject(i);
                                get_cameras_alarm_list_listener.CAMERA_ALARM_INFO info = new get_cameras_alarm_list_listener.CAMERA_ALARM_INFO();
                                info.id = camera_alarm_info.getString("id");
                                info.obj_id = camera_alarm_info.getString("obj_id");
                                info.unread = camera_alarm_info.getInt("unread");
                                info.total = camera_alarm_info.getInt("alarms");
                                result.cameras_alarm_list.add(info);
                            }
                        }
                        result.error = ERROR.NO_ERROR;
                    }
                } catch (Exception e) {
                    // A bad entry gives SVR_ERROR, but the entries parsed before it stay in the
                    // list handed to the listener.
                    result.error = ERROR.SVR_ERROR;
                }
                return result;
            }

            protected void onPostExecute(GetCamerasAlarmListTaskResult result) {
                super.onPostExecute(result);
                result.listener.on_get_cameras_alarm_list_result(result.error, result.cameras_alarm_list);
            }
        }

        GetCamerasAlarmListTask task = new GetCamerasAlarmListTask();
        task.executeOnExecutor(Tools.threadpool, params);
    }

    public interface get_alarm_detail_list_listener {
        /**
         * One alarm. This code does not set thumb or thumb_downloading, so they start as null and
         * false.
         */
        class ALARM_DETAIL {
            public String aid;
            public int alarm_type;
            public int image_numbers;
            public boolean read;
            public Date date;
            public String thumb_url;
            public byte[] thumb = null;
            public boolean thumb_downloading = false;
        }
        void on_get_alarm_detail_list_result(ERROR error, ArrayList<ALARM_DETAIL> alarm_details);
    }

    /**
     * Fetches the alarm list of one camera. Like get_cameras_alarm_list, it skips the login check.
     */
    public static void get_alarm_detail_list(String obj_id, get_alarm_detail_list_listener listener) {
        class GetAlarmDetailListTaskParams {
            public String obj_id;
            public String sid;
            public get_alarm_detail_list_listener listener;
        }
        GetAlarmDetailListTaskParams params = new GetAlarmDetailListTaskParams();
        params.listener = listener;
        params.obj_id = obj_id;
        params.sid = m_sid;
        try {
            params.obj_id = URLEncoder.encode(params.obj_id,"UTF-8");
            params.sid = URLEncoder.encode(params.sid,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class GetAlarmDetailListTaskResult {
            public ERROR error;
            public ArrayList<get_alarm_detail_list_listener.ALARM_DETAIL> alarm_detail_list;
            public get_alarm_detail_list_listener listener;
        }
        class GetAlarmDetailListTask extends AsyncTask<GetAlarmDetailListTaskParams, Void, GetAlarmDetailListTaskResult> {

            @Override
            protected GetAlarmDetailListTaskResult doInBackground(GetAlarmDetailListTaskParams... params) {
                GetAlarmDetailListTaskResult result = new GetAlarmDetailListTaskResult();
                result.alarm_detail_list = new ArrayList<get_alarm_detail_list_listener.ALARM_DETAIL>();
                result.listener = params[0].listener;
                // The listener always receives a list; entries are added only for result 0.
                JSONObject json = HttpClient.get_json(CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarm&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id );
                if (json == null) {
                    result.error = ERROR.NETWORK_ERROR;
                    return result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        result.error = ERROR.SVR_ERROR;
                        return result;
                    } else {
                        int res = json.getInt("result");
                        if (res == 0) {
                            JSONArray alarm_detail_info_array = json.getJSONArray("data");
                            for (int i = 0; i < alarm_detail_info_array.length(); i++) {
                                JSONObject alarm_detail_info = alarm_detail_info_array.getJSONObject(i);
                                get_alarm_detail_list_listener.ALARM_DETAIL info = new get_alarm_detail_list_listener.ALARM_DETAIL();
                                info.aid = alarm_detail_info.getString("aid");
                                // type and files fall back to 0 when they are missing or not
                                // numeric, so a bad count alone does not fail the whole list.
                                try {
                                    info.alarm_type = Integer.parseInt(alarm_detail_info.getString("type"));
                                } catch (Exception e) {
                                    info.alarm_type = 0;
                                }
                                try {
                                    info.image_numbers = Integer.parseInt(alarm_detail_info.getString("files"));
                                } catch (Exception e) {
                                    info.image_numbers = 0;
                                }
                                info.read = alarm_detail_info.getString("read").equals("1");
                                // dateline is in seconds: "1500000000", for example, becomes
                                // 1500000000000 ms. Unlike type, a bad dateline throws and fails
                                // the request as SVR_ERROR.
                                info.date = new Date(Long.parseLong(alarm_detail_info.getString("dateline")) * 1000);
                                info.thumb_url = alarm_detail_info.getString("smallpic");
                                result.alarm_detail_list.add(info);
                            }
                        }
                        result.error = ERROR.NO_ERROR;
                    }
                } catch (Exception e) {
                    result.error = ERROR.SVR_ERROR;
                }
                return result;
            }

            protected void onPostExecute(GetAlarmDetailListTaskResult result) {
                super.onPostExecute(result);
                result.listener.on_get_alarm_detail_list_result(result.error, result.alarm_detail_list);
            }
        }

        GetAlarmDetailListTask task = new GetAlarmDetailListTask();
        task.executeOnExecutor(Tools.threadpool, params);
    }

    public interface get_alarm_image_info_list_listener {
        /**
         * One full-size image of an alarm: url is the reply's bigpic and date its parsed dateline.
         */
        class ALARM_IMAGE_INFO {
            public Date date;
            public String url;
        }
        void on_get_alarm_image_info_list_result(ERROR error, ArrayList<ALARM_IMAGE_INFO> alarm_image_infos);
    }

    /**
     * The task type is named by the static tracking list below, which needs it declared at class
     * level rather than inside a method.
     */
    private static class GetAlarmImageInfoListTaskParams {
        public String sid;
        public String aid;
        public get_alarm_image_info_list_listener listener;
    }

    private static class GetAlarmImageInfoListTaskResult {
        public get_alarm_image_info_list_listener listener;
        ERROR error = ERROR.NO_ERROR;
        ArrayList<get_alarm_image_info_list_listener.ALARM_IMAGE_INFO> alarm_image_info_list = new ArrayList<get_alarm_image_info_list_listener.ALARM_IMAGE_INFO>();
    }

    private static class GetAlarmImageInfoListTask extends AsyncTask<GetAlarmImageInfoListTaskParams, Void, GetAlarmImageInfoListTaskResult> {

        @Override
        protected GetAlarmImageInfoListTaskResult doInBackground(GetAlarmImageInfoListTaskParams... params) {
            GetAlarmImageInfoListTaskResult result = new GetAlarmImageInfoListTaskResult();
            result.listener = params[0].listener;
            // aid and sid arrive already URL-encoded by get_alarm_image_info_list.
            JSONObject json = HttpClient.get_json(CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarm_file&sid=" + params[0].sid + "&aid=" + params[0].aid );
            if (json == null) {
                result.error = ERROR.NETWORK_ERROR;
                return result;
            }
            try {
                int err = json.getInt("error");
                if (err < 0) {
                    result.error = ERROR.SVR_ERROR;
                    return result;
                } else {
                    int res = json.getInt("result");
                    if (res == 0) {
                        JSONArray alarm_image_info_array = json.getJSONArray("data");
                        // dateline here is text in yyyy-MM-dd HH:mm:ss form, parsed in the
                        // device's default time zone. Any other form throws ParseException and
                        // fails the request as SVR_ERROR.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (int i = 0; i < alarm_image_info_array.length(); i++) {
                            JSONObject alarm_image_info = alarm_image_info_array.getJSONObject(i);
                            get_alarm_image_info_list_listener.ALARM_IMAGE_INFO info = new get_alarm_image_info_list_listener.ALARM_IMAGE_INFO();
                            info.date = dateFormat.parse(alarm_image_info.getString("dateline"));
                            info.url = alarm_image_info.getString("bigpic");
                            result.alarm_image_info_list.add(info);
                        }
                    }
                    result.error = ERROR.NO_ERROR;
                }
            } catch (Exception e) {
                result.error = ERROR.SVR_ERROR;
            }
            return result;
        }

        /**
         * Removes itself from the tracking list before calling the listener. Cancelled tasks never
         * get here, since AsyncTask calls onCancelled for them, so their listeners are not called.
         */
        protected void onPostExecute(GetAlarmImageInfoListTaskResult result) {
            super.onPostExecute(result);
            m_get_alarm_image_info_list_tasks_list.remove(this);
            result.listener.on_get_alarm_image_info_list_result(result.error, result.alarm_image_info_list);
        }
    }

    /**
     * Tasks started by get_alarm_image_info_list that have not finished. A task leaves it in its
     * own onPostExecute, or when cancel_get_alarm_image_info_list_tasks clears it.
     */
    private static ArrayList<GetAlarmImageInfoListTask> m_get_alarm_image_info_list_tasks_list = new ArrayList<GetAlarmImageInfoListTask>();

    /**
     * Needs LOGGED_ON. aid and sid are URL-encoded before the task is queued, and the task is
     * tracked so that it can be cancelled.
     */
    public static ERROR get_alarm_image_info_list(String aid, get_alarm_image_info_list_listener listener) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;
        GetAlarmImageInfoListTaskParams params = new GetAlarmImageInfoListTaskParams();
        params.listener = listener;
        params.aid = aid;
        params.sid = m_sid;
        try {
            params.aid = URLEncoder.encode(params.aid,"UTF-8");
            params.sid = URLEncoder.encode(params.sid,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        GetAlarmImageInfoListTask task = new GetAlarmImageInfoListTask();
        task.executeOnExecutor(Tools.threadpool, params);
        m_get_alarm_image_info_list_tasks_list.add(task);
        return ERROR.NO_ERROR;
    }

    /**
     * Cancels every tracked request with interruption. None of their listeners is called after
     * this.
     */
    public static void cancel_get_alarm_image_info_list_tasks() {
        for(GetAlarmImageInfoListTask task : m_get_alarm_image_info_list_tasks_list) {
            task.cancel(true);
        }
        m_get_alarm_image_info_list_tasks_list.clear();
    }

    /**
     * Receives the URL-encoded image_id together with whatever HttpClient.get_binary returned.
     */
    public interface get_alarm_image_listener {
        void on_get_alarm_image_result(String image_id, byte[] image);
    }

    private static class GetAlarmImageTaskParams {
        public String image_id;
        public String url;
        public get_alarm_image_listener listener;
    }

    private static class GetAlarmImageTaskResult {
        public String image_id;
        public byte[] data;
        public get_alarm_image_listener listener;
    }

    private static class GetAlarmImageTask extends AsyncTask<GetAlarmImageTaskParams, Void, GetAlarmImageTaskResult> {

        @Override
        protected GetAlarmImageTaskResult doInBackground(GetAlarmImageTaskParams... params) {
            GetAlarmImageTaskResult result = new GetAlarmImageTaskResult();
            result.image_id = params[0].image_id;
            result.listener = params[0].listener;
            // The id goes back URL-encoded, so a caller that matches replies by id must compare
            // encoded forms: "a b", for example, comes back as "a+b".
            try {
                result.image_id = URLEncoder.encode(params[0].image_id,"UTF-8");
            } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            // 20000 is passed as get_binary's second argument, and the bytes go to the listener
            // unchanged.
            result.data = HttpClient.get_binary(params[0].url, 20000);
            return result;
        }

        protected void onPostExecute(GetAlarmImageTaskResult result) {
            super.onPostExecute(result);
            m_get_alarm_image_tasks_list.remove(this);
            result.listener.on_get_alarm_image_result(result.image_id, result.data);
        }
    }

    private static ArrayList<GetAlarmImageTask> m_get_alarm_image_tasks_list = new ArrayList<GetAlarmImageTask>();

    /**
     * No login check and no session: url is used as given. Each call adds its task to the list
     * that cancel_get_alarm_image_tasks cancels.
     */
    public static void get_alarm_image(String image_id, String url, get_alarm_image_listener listener) {
        GetAlarmImageTaskParams params = new GetAlarmImageTaskParams();
        params.image_id = image_id;
        params.url = url;
        params.listener = listener;
        GetAlarmImageTask task = new GetAlarmImageTask();
        task.executeOnExecutor(Tools.threadpool, params);
        m_get_alarm_image_tasks_list.add(task);
    }

    public static void cancel_get_alarm_image_tasks() {
        for(GetAlarmImageTask task : m_get_alarm_image_tasks_list) {
            task.cancel(true);
        }
        m_get_alarm_image_tasks_list.clear();
    }

    public interface check_latest_version_listener {
        /**
         * FAILED means no reply or an unreadable one. SVR_RETURN_ERROR means a negative error
         * field, NO_LATEST_VERSION means error 0, and LATEST_VERSION_AVAIABLE means a positive
         * error with data.
         */
        enum ERROR {
            FAILED,
            NO_LATEST_VERSION,
            LATEST_VERSION_AVAIABLE,
            SVR_RETURN_ERROR,
        }
        void on_check_latest_verion_result(ERROR error, String latest_version, String changelog_url, String download_url);
    }

    private static class CheckLatestVersionTaskParams {
        /**
         * type values sent to the update server: 1 for camera firmware, 6 for the app package.
         */
        public static final int CAMERA = 1;
        public static final int APK    = 6;
        public int type;
        public String current_version;
        public check_latest_version_listener listener;
    }

    private static class CheckLatestVersionTaskResult {
        public check_latest_version_listener.ERROR  error;
        public String  latest_version;
        public String  changelog_url;
        public String  download_url;
        public check_latest_version_listener        listener;
    }

    private static class CheckLatestVersionTask extends AsyncTask<CheckLatestVersionTaskParams, Void, CheckLatestVersionTaskResult> {

        @Override
        protected CheckLatestVersionTaskResult doInBackground(CheckLatestVersionTaskParams... params) {
            CheckLatestVersionTaskResult result = new CheckLatestVersionTaskResult();
            result.listener = params[0].listener;
            result.error = check_latest_version_listener.ERROR.FAILED;
            // current_version is sent unencoded as the version parameter.
            String url = CHECK_LATEST_VERSION_URL_HEAD + "?type=" + params[0].type + "&version=" + params[0].current_version;
            // A do-while(false) block, so any step can break out with result.error as set so far.
            // FAILED remains when the reply is null, or when an exception happens before another
            // error is set.
            do {
                try {
                    JSONObject json = HttpClient.get_json(url);
                    if (json == null) break;
                    int err = json.getInt("error");
                    if (err < 0) {
                        result.error = check_latest_version_listener.ERROR.SVR_RETURN_ERROR;
                        break;
                    } else if (err == 0) {
                        result.error = check_latest_version_listener.ERROR.NO_LATEST_VERSION;
                    } else {
                        // bin, html and version fill download_url, changelog_url and
                        // latest_version. The error is set only after all three have been read, so
                        // a missing key leaves FAILED.
                        JSONObject data = json.getJSONObject("data");
                        result.download_url = data.getString("bin");
                        result.changelog_url = data.getString("html");
                        result.latest_version = data.getString("version");
                        result.error = check_latest_version_listener.ERROR.LATEST_VERSION_AVAIABLE;
                    }
                } catch (Exception e) {
                    break;
                }
            } while (false);
            return result;
        }

        protected void onPostExecute(CheckLatestVersionTaskResult result) {
            result.listener.on_check_latest_verion_result(result.error, result.latest_version, result.changelog_url, result.download_url);
        }
    }

    /**
     * Checks camera firmware with type 1; no login is needed.
     */
    public static void check_latest_camera_fw(String fw_version, check_latest_version_listener listener) {
        CheckLatestVersionTaskParams params = new CheckLatestVersionTaskParams();
        params.type = CheckLatestVersionTaskParams.CAMERA;
        params.current_version = fw_version;
        params.listener = listener;
        CheckLatestVersionTask task = new CheckLatestVersionTask();
        task.executeOnExecutor(Tools.threadpool, params);
    }

    /**
     * Checks the app package with type 6; no login is needed.
     */
    public static void check_latest_apk(String apk_version, check_latest_version_listener listener) {
        CheckLatestVersionTaskParams params = new CheckLatestVersionTaskParams();
        params.type = CheckLatestVersionTaskParams.APK;
        params.current_version = apk_version;
        params.listener = listener;
        CheckLatestVersionTask task = new CheckLatestVersionTask();
        task.executeOnExecutor(Tools.threadpool, params);
    }

    /**
     * Changes camera settings and needs LOGGED_ON. params is appended after & exactly as it
     * stands, so it must already be a URL-encoded query fragment of key=value pairs joined by &.
     */
    public static ERROR update_camera(String obj_id, String params, update_camera_listener listenter) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;

        class UpdateParams {
            public String sid;
            public String obj_id;
            public String params;
            public update_camera_listener listenter;
        }
        UpdateParams update_params = new UpdateParams();
        update_params.sid = m_sid;
        update_params.obj_id = obj_id;
        update_params.params = params;
        update_params.listenter = listenter;
        try {
            update_params.sid = URLEncoder.encode(update_params.sid,"UTF-8");
            update_params.obj_id = URLEncoder.encode(update_params.obj_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class UpdateCameraResult {
            public ERROR result;
            public update_camera_listener listenter;
        }
        class UpdateCameraTask extends AsyncTask<UpdateParams, Void, UpdateCameraResult> {

            @Override
            protected UpdateCameraResult doInBackground(UpdateParams... params) {
                UpdateCameraResult update_result = new UpdateCameraResult();
                update_result.listenter = params[0].listenter;
                // Both sid and obj_id were encoded in update_camera; only params goes in raw.
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=setobj&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id + "&" + params[0].params);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        // -1 maps to BAD_AUTH; any other non-zero result is SVR_ERROR.
                        if (res == 0) {
                            update_result.result = ERROR.NO_ERROR;
                        } else if (res == -1) {
                            update_result.result = ERROR.BAD_AUTH;
                        } else {
                            update_result.result = ERROR.SVR_ERROR;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(UpdateCameraResult result) {
                super.onPostExecute(result);
                result.listenter.on_update_camera_result(result.result);
            }
        }

        UpdateCameraTask task = new UpdateCameraTask();
        task.executeOnExecutor(Tools.threadpool, update_params);
        return ERROR.NO_ERROR;
    }

    /**
     * Opens a share for a camera and reports share_id, share_url and share_qrcode to the listener.
     * Needs LOGGED_ON.
     */
    public static ERROR share_camera(String obj_id, share_camera_listener listenter) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;

        class ShareCamera {
            public String sid;
            public String obj_id;
            public share_camera_listener listenter;
        }

        ShareCamera camera = new ShareCamera();
        camera.sid = m_sid;
        camera.obj_id = obj_id;
        camera.listenter = listenter;
        try {
            camera.sid = URLEncoder.encode(camera.sid,"UTF-8");
            camera.obj_id = URLEncoder.encode(camera.obj_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class ShareCameraResult {
            public ERROR result;
            public String share_id;
            public String share_url;
            public String share_qrcode;
            public share_camera_listener listenter;
        }

        class ShareCameraTask extends AsyncTask<ShareCamera, Void, ShareCameraResult> {

            @Override
            protected ShareCameraResult doInBackground(ShareCamera... params) {
                ShareCameraResult update_result = new ShareCameraResult();
                update_result.listenter = params[0].listenter;
                update_result.result = ERROR.NO_ERROR;
                try {
                    params[0].sid = URLEncoder.encode(params[0].sid,"UTF-8");
                    params[0].obj_id = URLEncoder.encode(params[0].obj_id,"UTF-8");
                } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=open&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        // Result -3 is handled like 0 and also reads the share fields. Any other
                        // result is BAD_STATUS.
                        if ((res == 0) || (res == -3)) {
                            update_result.result = ERROR.NO_ERROR;
                            update_result.share_id = json.getString("share_id");
                            update_result.share_url = json.getString("share_url");
                            update_result.share_qrcode = json.getString("share_qrcode");
                        } else {
                            update_result.result = ERROR.BAD_STATUS;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(ShareCameraResult result) {
                result.listenter.on_share_camera_result(result.result, result.share_id, result.share_url, result.share_qrcode);
            }
        }

        ShareCameraTask task = new ShareCameraTask();
        task.executeOnExecutor(Tools.threadpool, camera);
        return ERROR.NO_ERROR;
    }

    /**
     * Closes a camera's share. Needs LOGGED_ON; result 0 is success, and any other result is
     * BAD_STATUS.
     */
    public static ERROR disshare_camera(String obj_id, disshare_camera_listener listenter) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;

        class DisshareCamera {
            public String sid;
            public String obj_id;
            public disshare_camera_listener listenter;
        }

        DisshareCamera camera = new DisshareCamera();
        camera.sid = m_sid;
        camera.obj_id = obj_id;
        camera.listenter = listenter;
        try {
            camera.sid = URLEncoder.encode(camera.sid,"UTF-8");
            camera.obj_id = URLEncoder.encode(camera.obj_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class DisshareCameraResult {
            public ERROR result;
            public disshare_camera_listener listenter;
        }

        class DisshareCameraTask extends AsyncTask<DisshareCamera, Void, DisshareCameraResult> {

            @Override
            protected DisshareCameraResult doInBackground(DisshareCamera... params) {
                DisshareCameraResult update_result = new DisshareCameraResult();
                update_result.listenter = params[0].listenter;
                update_result.result = ERROR.NO_ERROR;
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=del&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        if (res == 0) {
                            update_result.result = ERROR.NO_ERROR;
                        } else {
                            update_result.result = ERROR.BAD_STATUS;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(DisshareCameraResult result) {
                result.listenter.on_disshare_camera_result(result.result);
            }
        }

        DisshareCameraTask task = new DisshareCameraTask();
        task.executeOnExecutor(Tools.threadpool, camera);
        return ERROR.NO_ERROR;
    }

    /**
     * Looks up a share by share_id without a session or a login check, and returns the camera id
     * and ssl flag to the listener.
     */
    public static void get_collection_camera(String share_id, get_collection_camera_listener listenter) {
        class GetCollectionCameraParams {
            public String share_id;
            public get_collection_camera_listener listenter;
        }
        GetCollectionCameraParams params = new GetCollectionCameraParams();
        params.share_id = share_id;
        params.listenter = listenter;
        try {
            params.share_id = URLEncoder.encode(params.share_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class GetCollectionCameraResult {
            public ERROR result;
            public String id;
            public boolean ssl;
            public get_collection_camera_listener listenter;
        }

        class GetCollectionCameraTask extends AsyncTask<GetCollectionCameraParams, Void, GetCollectionCameraResult> {

            @Override
            protected GetCollectionCameraResult doInBackground(GetCollectionCameraParams... params) {
                GetCollectionCameraResult update_result = new GetCollectionCameraResult();
                update_result.listenter = params[0].listenter;
                // Only share_id is sent; no sid is attached.
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=check&share_id=" + params[0].share_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        if (res == 0) {
                            update_result.result = ERROR.NO_ERROR;
                            // The reply's id and port go to RCIPCam.DecryptCameraID. A null return
                            // turns the result into INVALID_SHARE_ID, while ssl is still read from
                            // the reply.
                            update_result.id = RCIPCam.DecryptCameraID(json.getString("id"),json.getInt("port"));
                            if (update_result.id == null) update_result.result = ERROR.INVALID_SHARE_ID;
                            update_result.ssl = json.getInt("ssl") != 0;
                        } else if (res == -2) {
                            update_result.result = ERROR.INVALID_SHARE_ID;
                        } else {
                            update_result.result = ERROR.SVR_ERROR;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(GetCollectionCameraResult result) {
                result.listenter.on_get_collection_camera_result(result.result, result.id, result.ssl);
            }
        }

        GetCollectionCameraTask task = new GetCollectionCameraTask();
        task.executeOnExecutor(Tools.threadpool, params);
    }

    /**
     * Reads a share's alias and cover without a session or a login check.
     */
    public static void get_collection(String collection_id, get_collection_listener listenter) {
        class GetCollection {
            public String share_id;
            public get_collection_listener listenter;
        }
        GetCollection collection = new GetCollection();
        collection.share_id = collection_id;
        collection.listenter = listenter;
        try {
            collection.share_id = URLEncoder.encode(collection.share_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class GetCollectionResult {
            public ERROR result;
            public String alias;
            public String cover_url;
            public get_collection_listener listenter;
        }

        class GetCollectionTask extends AsyncTask<GetCollection, Void, GetCollectionResult> {

            @Override
            protected GetCollectionResult doInBackground(GetCollection... params) {
                GetCollectionResult update_result = new GetCollectionResult();
                update_result.listenter = params[0].listenter;
                update_result.result = ERROR.NO_ERROR;
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=get_share&share_id=" + params[0].share_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        JSONArray array = json.getJSONArray("data");
                        // Each item overwrites the result, so the last one decides. Items with
                        // results 0 then -2, for example, give INVALID_SHARE_ID while alias and
                        // cover_url keep the first item's values. An empty array gives NO_ERROR
                        // with both null.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int res = item.getInt("result");
                            if (res == 0) {
                                update_result.result = ERROR.NO_ERROR;
                                update_result.cover_url = item.getString("cover");
                                update_result.alias = item.getString("alias");
                            } else {
                                update_result.result = ERROR.INVALID_SHARE_ID;
                            }
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(GetCollectionResult result) {
                result.listenter.on_get_collection_result(result.result, result.alias, result.cover_url);
            }
        }

        GetCollectionTask task = new GetCollectionTask();
        task.executeOnExecutor(Tools.threadpool, collection);
    }

    /**
     * Adds a share to the user's collections. Needs LOGGED_ON; on success the listener gets the
     * share's alias and cover.
     */
    public static ERROR add_collection(String collection_id, add_collection_listener listenter) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;
        class AddCollection {
            public String sid;
            public String share_id;
            public add_collection_listener listenter;
        }

        AddCollection collection = new AddCollection();
        collection.sid = m_sid;
        collection.share_id = collection_id;
        collection.listenter = listenter;
        try {
            collection.sid = URLEncoder.encode(collection.sid,"UTF-8");
            collection.share_id = URLEncoder.encode(collection.share_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class AddCollectionResult {
            public ERROR result;
            public String alias;
            public String cover_url;
            public add_collection_listener listenter;
        }

        class AddCollectionTask extends AsyncTask<AddCollection, Void, AddCollectionResult> {

            @Override
            protected AddCollectionResult doInBackground(AddCollection... params) {
                AddCollectionResult update_result = new AddCollectionResult();
                update_result.listenter = params[0].listenter;
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=set&sid=" + params[0].sid + "&share_id=" + params[0].share_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        switch (res) {
                            // -5 and -4 both map to SHARE_ID_EXISTS, and -2 maps to
                            // INVALID_SHARE_ID.
                            case -5:
                                update_result.result = ERROR.SHARE_ID_EXISTS;
                                break;
                            case -4:
                                update_result.result = ERROR.SHARE_ID_EXISTS;
                                break;
                            case -2:
                                update_result.result = ERROR.INVALID_SHARE_ID;
                                break;
                            case 0:
                                update_result.result = ERROR.NO_ERROR;
                                update_result.alias = json.getString("alias");
                                update_result.cover_url = json.getString("cover");
                                break;
                            default:
                                update_result.result = ERROR.SVR_ERROR;
                                break;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(AddCollectionResult result) {
                result.listenter.on_add_collection_result(result.result, result.alias, result.cover_url);
            }
        }

        AddCollectionTask task = new AddCollectionTask();
        task.executeOnExecutor(Tools.threadpool, collection);
        return ERROR.NO_ERROR;
    }

    /**
     * Removes a collected share. Needs LOGGED_ON, and the listener gets back the encoded share_id.
     */
    public static ERROR remove_collection(String collection_id, remove_collection_listener listenter) {
        if (login_status != LOGIN_STATUS.LOGGED_ON) return ERROR.BAD_STATUS;
        class RemoveCollection {
            public String sid;
            public String share_id;
            public remove_collection_listener listenter;
        }

        RemoveCollection collection = new RemoveCollection();
        collection.sid = m_sid;
        collection.share_id = collection_id;
        collection.listenter = listenter;
        try {
            collection.sid = URLEncoder.encode(collection.sid,"UTF-8");
            collection.share_id = URLEncoder.encode(collection.share_id,"UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        class RemoveCollectionResult {
            public ERROR result;
            public String share_id;
            public remove_collection_listener listenter;
        }

        class RemoveCollectionTask extends AsyncTask<RemoveCollection, Void, RemoveCollectionResult> {

            @Override
            protected RemoveCollectionResult doInBackground(RemoveCollection... params) {
                RemoveCollectionResult update_result = new RemoveCollectionResult();
                update_result.listenter = params[0].listenter;
                update_result.share_id = params[0].share_id;
                update_result.result = ERROR.NO_ERROR;
                JSONObject json = HttpClient.get_json(WebService.CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=del_share&sid=" + params[0].sid + "&share_id=" + params[0].share_id);
                if (json == null) {
                    update_result.result = ERROR.NETWORK_ERROR;
                    return update_result;
                }
                try {
                    int err = json.getInt("error");
                    if (err < 0) {
                        update_result.result = ERROR.SVR_ERROR;
                        return update_result;
                    } else {
                        int res = json.getInt("result");
                        switch (res) {
                            // -2 is reported as NO_ERROR as well, so the listener sees success for
                            // both 0 and -2.
                            case -2:
                                update_result.result = ERROR.NO_ERROR;
                                break;
                            case 0:
                                update_result.result = ERROR.NO_ERROR;
                                break;
                            default:
                                update_result.result = ERROR.SVR_ERROR;
                                break;
                        }
                    }
                } catch (Exception e) {
                    update_result.result = ERROR.SVR_ERROR;
                }
                return update_result;
            }

            protected void onPostExecute(RemoveCollectionResult result) {
                result.listenter.on_remove_collection_result(result.result, result.share_id);
            }
        }

        RemoveCollectionTask task = new RemoveCollectionTask();
        task.executeOnExecutor(Tools.threadpool, collection);
        return ERROR.NO_ERROR;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes it with the platform default
     * charset. A read error is printed, and the bytes read before it are still returned.
     */
    private static String dealResponseResult(InputStream inputStream) {
        String result = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                bos.write(data, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = bos.toByteArray();
        result = new String(bytes);
        return result;
    }

    //update push rid and new cids to the server
    public static boolean update_devices_to_push(String rid, Set cids, update_devices_to_push_listener listener) {
        // Registers push ids: rid and the cids set are sent as a JSON object with keys mid and
        // cid, in a form field named data. Returns false only when that body cannot be built; true
        // means the POST was queued, and its outcome goes to listener.
        final String url_data = "https://notify.example/api/update.php";

        class UpdateDevicesToPushParams {
            public String data;
            public update_devices_to_push_listener listenter;
        }
        UpdateDevicesToPushParams params = new UpdateDevicesToPushParams();
        params.listenter = listener;
        params.data = "data=";
        JSONArray cids_array = new JSONArray();
        JSONObject message = new JSONObject();
        try {
            // Each element is put into the array as it is. A null cids set throws here, which
            // makes the method return false.
            for (Object cid : cids) {
                cids_array.put(cid);
            }
            message.put("mid", rid);
            message.put("cid", cids_array);
            // The JSON text is URL-encoded: {"mid":"r","cid":[]}, for example, becomes
            // %7B%22mid%22%3A%22r%22%2C%22cid%22%3A%5B%5D%7D after the data= prefix.
            String enc_data = URLEncoder.encode(message.toString(), "UTF-8");
            params.data = params.data + enc_data;
        } catch (Exception e) {
            Log.e("obnolor webservice", "push rid or cid invalid !!!");
            e.printStackTrace();
            return false;
        }

        class UpdateDevicesToPushResult {
            public Boolean done;
            public update_devices_to_push_listener listenter;
        }
        class UpdateDevicesToPushTask extends AsyncTask<UpdateDevicesToPushParams, Void, UpdateDevicesToPushResult> {

            @Override
            protected UpdateDevicesToPushResult doInBackground(UpdateDevicesToPushParams... params) {
                UpdateDevicesToPushResult result = new UpdateDevicesToPushResult();
                result.listenter = params[0].listenter;
                result.done = false;

                // After URL encoding the body is plain ASCII, so the byte count from getBytes
                // matches the Content-Length set below.
                byte[] data = params[0].data.getBytes();
                try {
                    URL url = new URL(url_data);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);   //设置连接超时时间
                    conn.setDoInput(true);                  //打开输入流，以便从服务器获取数据
                    conn.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
                    conn.setRequestMethod("POST");     //设置以Post方式提交数据
                    conn.setUseCaches(false);               //使用Post方式不能使用缓存
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    //获取输出流
                    OutputStream outStream = conn.getOutputStream();
                    outStream.write(data);
                    int response_code = conn.getResponseCode();            //响应码
                    // Only status 200 counts as done; the response body is read just for the log.
                    if(response_code == 200) {
                        InputStream input = conn.getInputStream();
                        String response_data = dealResponseResult(input);                      //处理服务器的响应结果
                        Log.e("obnolor webservice", "update push device done: " + response_data);
                        result.done = true;
                    }
                    else {
                        Log.e("obnolor webservice", "update push device failed: " + response_code);
                    }
                } catch (Exception e) {
                    // Any exception, such as a connect timeout after 3000 ms, leaves done false.
                    Log.e("obnolor webservice", "update push device failed !!!");
                    e.printStackTrace();
                }
                return result;
            }

            /**
             * The listener must not be null; it receives done on the main thread.
             */
            protected void onPostExecute(UpdateDevicesToPushResult result) {
                result.listenter.on_update_devices_to_push_result(result.done);
            }
        }

        UpdateDevicesToPushTask task = new UpdateDevicesToPushTask();
        task.executeOnExecutor(Tools.threadpool, params);
        return true;
    }
}
