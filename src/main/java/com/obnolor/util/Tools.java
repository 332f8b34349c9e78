/*
 * Static helpers used across the app: a locale-to-suffix map, one reusable toast, password
 * scoring, camera-id parsing, string escaping, XOR encoding, hardware codec probes, packing and
 * parsing of shared-camera strings, and 8 kHz mono voice recording and playback. Recording and
 * playback run as AsyncTasks on threadpool, which WiFiMatching also uses. The two share static
 * flags, so only one of them runs at a time. Each stop method sets a flag that the background loop
 * checks between 640-byte chunks. Each finish callback runs in onPostExecute after the flags are
 * cleared, so a listener can start new audio work at once.
 */
package com.obnolor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.obnolor.rcipcam.RCIPCam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  Tools
{


    /**
     * Cached pool passed to executeOnExecutor by the audio tasks here and by WiFiMatching, so
     * those tasks can run side by side instead of on AsyncTask's default serial executor.
     */
    public static Executor threadpool = Executors.newCachedThreadPool();//线程池静态变量threadpool
    /**
     * The toast most recently shown by either show method, kept so the next call or cancelToast
     * can cancel it.
     */
    private static Toast m_toast=null;//吐司
    /**
     * Maps the default locale's language to a short suffix. zh gives an empty string, ja gives
     * "jp" and pt gives "por". pl, it, de, fr, ru, es and ko map to themselves, and any other
     * language gives "en". equals is case-exact, so the listed spellings cover the case variants,
     * and the initial "ko" is always replaced by one of the branches.
     */
    public static String check_language()
    {
        String jy="ko";
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        Log.e("check_language","language--- is >>> "+language);
        if (language.equals("zh")      || language.equals("zh_CN") ||
                language.equals("zh")      || language.equals("zh"))
        {
            jy="";
        }
        else  if (language.equals("ja")    || language.equals("Ja")   ||
                language.equals("jA")    || language.equals("JA")   ||
                language.equals("ja")    || language.equals("ja"))
        {
            jy="jp";
        }
        else  if (language.equals("pt")    || language.equals("Pt")   ||
                language.equals("pT")    || language.equals("PT")   ||
                language.equals("pt")    || language.equals("pt"))
        {
            jy="por";
        }
        else  if (language.equals("pl")    || language.equals("Pl")   ||
                language.equals("PL")    || language.equals("pL")   ||
                language.equals("pl")    || language.equals("pl"))
        {
            jy="pl";
        }
        else  if (language.equals("it")    || language.equals("It")   ||
                language.equals("IT")    || language.equals("iT")   ||
                language.equals("it")    || language.equals("it"))
        {
            jy="it";
        }
        else  if (language.equals("de")    || language.equals("De")   ||
                language.equals("dE")    || language.equals("DE")   ||
                language.equals("de")    || language.equals("de"))
        {
            jy="de";
        }
        else  if (language.equals("fr")    || language.equals("Fr")   ||
                language.equals("fR")    || language.equals("FR")   ||
                language.equals("fr")    || language.equals("fr"))
        {
            jy="fr";
        }
        else  if (language.equals("RU")    || language.equals("Ru")   ||
                language.equals("rU")    || language.equals("ru")   ||
                language.equals("ru")    || language.equals("ru"))
        {
            jy="ru";
        }
        else  if (language.equals("ES")    || language.equals("Es")   ||
                language.equals("eS")    || language.equals("es")   ||
                language.equals("es")    || language.equals("es"))
        {
            jy="es";
        }
        else  if (language.equals("KO")    || language.equals("Ko")   ||
                language.equals("kO")    || language.equals("ko")   ||
                language.equals("ko")    || language.equals("ko"))
        {
            jy="ko";
        }
        else{
            jy="en";
        }
        return jy;
    }
    /**
     * Cancels the previous toast first so the new message replaces it at once instead of waiting
     * behind it.
     */
    public static void showLongToast(Context context,String text){
         // 判断mToast是否为空
        if (m_toast != null) {
            m_toast.cancel();// 取消
        }
        m_toast = Toast.makeText(context,text,Toast.LENGTH_LONG);// 创建
        m_toast.show();// 显示
    }

    /**
     * Same as showLongToast but with the short duration.
     */
    public static void showShortToast(Context context,String text)
    {
            if (m_toast != null) {
                m_toast.cancel();// 取消上一次的Toast，不让显示
            }
        m_toast = Toast.makeText(context, text,  Toast.LENGTH_SHORT);// 创建
        m_toast.show();// 显示
    }
    public static void cancelToast(){
        if (m_toast != null) {
            m_toast.cancel();// 取消上一次的Toast，不让显示
        }
    }
    /**
     * Scores a password. Under 8 characters gives 0; otherwise the score starts at 1 and gains one
     * for each class present: digits, lowercase, uppercase and other characters. For example,
     * "abcdEF12" scores 1+1+1+1 = 4 and "abcdEF1!" scores 5.
     */
    public static int passwordStrength(String password) {
        if (password.length() < 8)//基本长度检测
            return 0;
        int result = 1; // 1:弱密码
        if (password.matches(".*?[\\d]+.*?"))//匹配数字
            result++;
        if (password.matches(".*?[a-z]+.*?"))//匹配小写字母
            result++;
        if (password.matches(".*?[A-Z]+.*?"))//匹配大写字母
            result++;
        if (password.matches(".*?[^a-zA-Z\\d]+.*?"))//匹配特殊字符
            result++;
        if (password.matches("[^a-zA-Z0-9]"))
            result++;
        return result;
    }

    /**
     * Returns the versionName of the app's own package, or an empty string if the lookup throws.
     */
    public static String GetCurrentVersion(Context cx)
    {
        try{
            PackageManager packageManager = cx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(cx.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Reads the characters before the first '-' (the whole string if there is none) as a base-26
     * number with 'A' as 0, least significant letter last. For example, "BC-17" gives 2*1 + 1*26 =
     * 28, and an id that starts with '-' gives 0.
     */
    public static int get_name_of_camera_id(String camera_id)
    {
        int index=0;
        while (index<camera_id.length() && camera_id.charAt(index)!='-')
        {
            index++;
        }

        int total=0;
        int n=1;
        int ii;
        for (ii=index-1;ii>=0;ii--)
        {
            total+=((int)(camera_id.charAt(ii)-'A'))*n;
            n*=26;
        }
        return total;
    }

    /**
     * Replaces every character outside ASCII letters, digits and the CJK range U+4E00 to U+9FA5
     * with '_' followed by its lowercase hex code.
     */
    public static String replaceExceptonChar(String str_){
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str_);
        // Collects each distinct special character once. '_' goes to the front so it is replaced
        // first; otherwise the underscores added by later replacements would be escaped again. For
        // example, "a_b c" becomes "a_5fb c" and then "a_5fb_20c".
        StringBuffer stringBuffer=new StringBuffer();
        while(matcher.find()){
            if(stringBuffer.indexOf(matcher.group(0))< 0) {
                if (matcher.group(0).equals("_")) {
                    stringBuffer.insert(0, "_");
                } else {
                    stringBuffer.append(matcher.group(0));
                }
            }
        }

        for(char s:stringBuffer.toString().toCharArray()){
            str_= str_.replace("" + s, "_" + Integer.toHexString((int) s));
        }
        return str_;
    }

    /**
     * Reads the digits between the first and second '-' as a decimal number, so "BC-17-X" gives
     * 7*1 + 1*10 = 17. Without a first '-' the range is empty and the result is 0.
     */
    public static int get_serial_of_camera_id(String camera_id)
    {
        int index=0;
        while (index<camera_id.length() && camera_id.charAt(index)!='-')
        {
            index++;
        }


        // Steps past the first '-' so the serial begins on the character after it.
        index++;
        int index_start=index;
        while (index<camera_id.length() && camera_id.charAt(index)!='-')
        {
            index++;
        }

        int total=0;
        int n=1;
        int ii;
        for (ii=index-1;ii>=index_start;ii--)
        {
            total+=((int)(camera_id.charAt(ii)-'0'))*n;
            n*=10;
        }
        return total;
    }

    /**
     * Parses a yyyyMMddHHmmss stamp with a fixed US locale. It returns null when parsing fails, so
     * callers must check.
     */
    public static Date StrToDate(String str)
    {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
        Date date = null;
        try
        {
            date = format.parse(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Decimal key, parsed as a BigInteger, that encrypt and decrypt both XOR with.
     */
    private static final String SEED="0933910847463829232312312";//加密因子变量SEED
    private static final int RADIX = 16;//十六进制

    /**
     * Treats the string's bytes in the default charset as a two's-complement BigInteger, XORs it
     * with SEED and returns the hex form. Null or empty input gives an empty string. decrypt
     * reverses these steps, because XOR with the same key undoes itself.
     */
    public static String encrypt(String s)//与SEED异或加密
    {
        if (s==null)
        {
            return "";
        }
        if (s.length()==0)
        {
            return "";
        }

        BigInteger input=new BigInteger(s.getBytes());
        BigInteger key = new BigInteger(SEED);
        BigInteger encrypted =key.xor(input);
        return encrypted.toString(RADIX);
    }
    /**
     * Parses the hex text, XORs it with SEED again and turns the resulting bytes back into a
     * string with the default charset. Null or empty input gives an empty string, and non-hex text
     * makes the BigInteger constructor throw NumberFormatException.
     */
    public static String decrypt(String encrypted)//与SEED异或解密
    {
        if (encrypted==null)
        {
            return "";
        }
        if (encrypted.length()==0)
        {
            return "";
        }

        BigInteger key = new BigInteger(SEED);
        BigInteger input = new BigInteger(encrypted, RADIX);
        BigInteger encrypt = input.xor(key);
        return new String(encrypt.toByteArray());
    }

    public static String  wifi_setting_2_qrcode_string(String ssid,String psk)//拼接字符串
    {
        String s =ssid.replace("=","=1");//使用=1替换字符串中的=
        s=s.replace(":","=0");//使用=0替换字符串中的：
        psk=psk.replace("=","=1");//使用=1替换字符串中的=
        psk=psk.replace(":","=0");//使用=0替换字符串中的：
        return "wifisetting://"+s+":"+psk;
    }

    /**
     * Returns whether any regular codec can decode H.264 at the given size. Below API 21 it
     * returns false without asking, since the MediaCodecList constructor and findDecoderForFormat
     * used here need API 21.
     */
    public static boolean is_support_hard_video_decode(int width, int height)
    {
        if (Build.VERSION.SDK_INT < 21)
        {
            return false;
        }

        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        String name=list.findDecoderForFormat(format);
        if (name!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same probe as is_support_hard_video_decode, but for HEVC.
     */
    public static boolean is_support_hevc_hard_video_decode(int width, int height)
    {
        if (Build.VERSION.SDK_INT < 21)
        {
            return false;
        }

        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
        String name=list.findDecoderForFormat(format);
        if (name!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Same probe, asking findEncoderForFormat for an H.264 encoder.
     */
    public static boolean is_support_hard_video_encode(int width, int height)//验证视频硬件代码是否支持编码
    {
        if (Build.VERSION.SDK_INT < 21)
        {
            return false;
        }

        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        String name=list.findEncoderForFormat(format);
        if (name!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Packs a shared camera as header, then id, pwd, alias and user, each URL-encoded as UTF-8,
     * then YES or NO, joined by ':'. Encoding turns any ':' inside a field into %3A, which keeps
     * exactly five fields for parse_shared_camera_string. If encoding throws, the raw value is
     * used.
     */
    public static String make_shared_camera_string(String header,//拼接成一个字符串
                                                   String id,
                                                   String pwd,
                                                   String alias,
                                                   String user,
                                                   Boolean https
                                                   )
    {
        try {
            id = URLEncoder.encode(id, "UTF-8");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            pwd = URLEncoder.encode(pwd, "UTF-8");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            alias = URLEncoder.encode(alias, "UTF-8");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            user = URLEncoder.encode(user, "UTF-8");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return header+id +":" +pwd+":"+alias+":"+user+":"+(https?"YES":"NO");
    }


    /**
     * Fields decoded by parse_shared_camera_string.
     */
    public static  class SHARED_CAMERA{
        public String id;
        public String pwd;
        public String alias;
        public String user;
        public Boolean https;
    }

    /**
     * Reverses make_shared_camera_string. It returns null if text does not start with header, if
     * the rest does not split on ':' into exactly five parts, or if a field fails to decode. https
     * is true only for the exact text YES.
     */
    public static SHARED_CAMERA parse_shared_camera_string(String text,String header)
    {
        if (!text.startsWith(header))
        {
            return null;
        }

        String s=text.substring(header.length());
        String []ss=s.split(":");
        if (ss.length!=5)
        {
            return null;
        }

        SHARED_CAMERA shared_camera=new SHARED_CAMERA();
        try {
            shared_camera.id = URLDecoder.decode(ss[0], "UTF-8");
            shared_camera.pwd = URLDecoder.decode(ss[1], "UTF-8");
            shared_camera.alias = URLDecoder.decode(ss[2], "UTF-8");
            shared_camera.user = URLDecoder.decode(ss[3], "UTF-8");
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        shared_camera.https= ss[4].equals("YES");

        return shared_camera;
    }

    public static String get_sosocamlib_version(){
        return "2.56";
    }
    public static void remove_media(String s) {
    }
    /**
     * Below API 29, sends a broadcast asking the media scanner to index the file at path s; from
     * API 29 on it sends nothing.
     */
    public static void add_media(Context cx,String s){
        if(Build.VERSION.SDK_INT < 29) {
            Uri uri = Uri.parse("file://" + s);
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            cx.sendBroadcast(i);
        }
    }
    /**
     * Called from onPostExecute when playback ends: after the last chunk, after a stop request, or
     * when the track could not be opened.
     */
    public static interface play_audio_listener
    {
        void on_play_audio_finished();
    }
    /**
     * Receives the ADPCM data of a finished recording, or null if the recorder could not be
     * opened.
     */
    public static interface record_audio_listener
    {
        void on_record_audio_finished(byte[] adpcm);
    }


    /**
     * Set when a task is queued and cleared in its onPostExecute. start_record_audio and
     * start_play_audio refuse to start while either flag is set.
     */
    private static boolean m_audio_recording=false;
    private static boolean m_audio_playing=false;
    /**
     * Stop requests that the background loops check once per 640-byte chunk; they are reset when a
     * task starts and when it finishes.
     */
    private static boolean m_stop_audio_recording=false;
    private static boolean m_stop_audio_playing=false;
    //开始录音
    public static boolean start_record_audio(int seconds,record_audio_listener listener)
    {
        // Records 16-bit mono PCM from the microphone at 8000 Hz on threadpool, encodes it with
        // RCIPCam.AdpcmEncode and hands the result to listener. It returns false without starting
        // if audio work is already running or seconds is negative.
        if (m_audio_recording || m_audio_playing)
        {
            return false;
        }

        if (seconds<0)
        {
            return false;
        }

        // Carries the byte limit and the listener into the background task.
        class RecordAudioTaskParams
        {
            int max_length;
            record_audio_listener listener;
        }

        class RecordAudioTaskResult
        {
            byte[] data;
            record_audio_listener listener;
        }
        //录音异步函数
        class RecordAudioTask extends AsyncTask<RecordAudioTaskParams, Void, RecordAudioTaskResult> {
            @Override
            protected RecordAudioTaskResult doInBackground(RecordAudioTaskParams... rats) {
                RecordAudioTaskResult result = new RecordAudioTaskResult();
                result.listener=rats[0].listener;

                // 8000 Hz, mono and 16-bit give 16000 bytes per second, the same factor
                // start_record_audio uses for max_length.
                int frequence=8000;
                int channelConfiguration=AudioFormat.CHANNEL_IN_MONO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                AudioRecord record = null;
                // The recorder buffer is twice the minimum size. If construction or startRecording
                // throws, the result carries null data, and onPostExecute still clears the flags
                // and calls the listener.
                try {
                    //声音输入类
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence,
                            channelConfiguration, audioEncoding, AudioRecord.getMinBufferSize(frequence, channelConfiguration, audioEncoding) * 2);
                    record.startRecording();//开始录音
                } catch (Exception e) {
                    result.data=null;
                    return result;
                }

                ByteArrayOutputStream buffer=new ByteArrayOutputStream();
                // Each read is 640 bytes, which is 320 samples or 40 ms at 8000 Hz; this is also
                // how often the stop flag is checked.
                byte[] pcm = new byte[640];
                while (true)
                {
                    if (m_stop_audio_recording)
                    {
                        break;
                    }

                    record.read(pcm, 0, pcm.length);

                    try {
                        //把读取的pcm数据传递给buffer
                        buffer.write(pcm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A limit of 0 (seconds = 0) means no limit, so recording continues until
                    // stop_record_audio. The check comes after a whole chunk, so the buffer can
                    // pass the limit; 5 seconds gives 80000 bytes, reached exactly after 125
                    // chunks.
                    if (rats[0].max_length>0 && buffer.size()>=rats[0].max_length)
                    {
                        break;
                    }
                }

                // The whole recording is encoded in one call once the loop ends.
                byte[] adpcm=RCIPCam.AdpcmEncode(buffer.toByteArray());//编码

                result.data=adpcm;

                    try {
                        buffer.close();
                    }catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                record.stop();
                return result;
            }

            @Override
            protected void onPostExecute(RecordAudioTaskResult rt) {
                super.onPostExecute(rt);

                // Runs on the main thread. The flags are cleared before the listener is called, so
                // the listener can start new audio work straight away.
                m_audio_recording=false;
                m_stop_audio_recording=false;
                rt.listener.on_record_audio_finished(rt.data);
            }
        }

        RecordAudioTaskParams rp=new RecordAudioTaskParams();
        rp.listener=listener;
        // Byte limit is seconds times 8000 samples times 2 bytes; 3 seconds gives 48000.
        rp.max_length = seconds*8000*2;

        // The flags are set before the task is queued, so a second call made right away is
        // refused.
        m_audio_recording=true;
        m_stop_audio_recording=false;
        (new RecordAudioTask()).executeOnExecutor(threadpool, rp);
        return true;
    }
    //停止录音函数
    public static void stop_record_audio()
    {
        // Only sets a request. Recording stops after the current chunk, and the listener still
        // receives what was read so far.
        if (m_audio_recording)
        {
            m_stop_audio_recording=true;
        }
    }

    //开始播放音频

    public static boolean start_play_audio(byte[] adpcm,play_audio_listener listener)
    {
        // Decodes ADPCM to 8000 Hz mono 16-bit PCM and streams it to an AudioTrack on threadpool.
        // It returns false if audio work is already running or if adpcm is null or empty.
        if (m_audio_recording || m_audio_playing)
        {
            return false;
        }

        if (adpcm==null)
        {
            return false;
        }

        if (adpcm.length==0)
        {
            return false;
        }

        class PlayAudioTaskParams
        {
            byte[] adpcm;
            play_audio_listener listener;
        }

        class PlayAudioTaskResult
        {
            play_audio_listener listener;
        }

        class PlayAudioTask extends AsyncTask<PlayAudioTaskParams, Void, PlayAudioTaskResult> {
            @Override
            protected PlayAudioTaskResult doInBackground(PlayAudioTaskParams... paps) {
                PlayAudioTaskResult result = new PlayAudioTaskResult();
                result.listener= paps[0].listener;

                // The whole clip is decoded at once, before the track is opened.
                byte[] pcm= RCIPCam.AdpcmDecode(paps[0].adpcm);//解码得到pcm

                AudioTrack track=null;
                // If creating or starting the track throws, the task returns early, and
                // onPostExecute still clears the flags and calls the listener.
                try {
                    int frequency=8000;
                    int channel_configuration=AudioFormat.CHANNEL_OUT_MONO;
                    int audio_encoding=AudioFormat.ENCODING_PCM_16BIT;
                    track=new AudioTrack(AudioManager.STREAM_MUSIC,
                            frequency,
                           channel_configuration,
                            audio_encoding,
                            AudioTrack.getMinBufferSize(
                                    frequency,
                                    channel_configuration,
                                    audio_encoding),
                            AudioTrack.MODE_STREAM);
                    track.play();
                }
                catch (Exception e)
                {
                    return result;
                }

                int total=0;
                while (true)
                {
                    if (m_stop_audio_playing)
                    {
                        break;
                    }

                    if (total>=pcm.length)
                    {
                        break;
                    }
                    // Writes at most 640 bytes per pass so m_stop_audio_playing is checked between
                    // chunks. For 1500 bytes of PCM the writes are 640, 640 and 220.
                    int len=Math.min(pcm.length-total,640);
                    track.write(pcm,total,len);
                    total+=len;
                }

                track.stop();

                return result;
            }

            @Override
            protected void onPostExecute(PlayAudioTaskResult rt) {
                super.onPostExecute(rt);
                // Flags are cleared before the listener runs, as in the recording task.
                m_audio_playing=false;
                m_stop_audio_playing=false;
                rt.listener.on_play_audio_finished();
            }
        }


        PlayAudioTaskParams pap=new PlayAudioTaskParams();
        pap.listener=listener;
        pap.adpcm=adpcm;

        m_audio_playing=true;
        m_stop_audio_playing=false;
        (new PlayAudioTask()).executeOnExecutor(threadpool, pap);
        return true;
    }

    public static void stop_play_audio()
    {
        // Only sets a request; playback stops after the chunk being written.
        if (m_audio_playing)
        {
            m_stop_audio_playing=true;
        }
    }
}
