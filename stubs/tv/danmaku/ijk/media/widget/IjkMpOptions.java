// Stand-in for the ijkplayer RTSP renderer (tv.danmaku.ijk.media.widget.IjkMpOptions): player and
// format options handed to IjkVideoView.setOptions. Of these the stand-in only acts on
// "start-on-prepared".
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMpOptions {

    private final Map<String, String> mPlayerOptions = new LinkedHashMap<>();
    private final Map<String, String> mFormatOptions = new LinkedHashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        mPlayerOptions.put(name, String.valueOf(value));
    }

    public void setPlayerOption(String name, String value) {
        mPlayerOptions.put(name, value);
    }

    public void setFormatOption(String name, long value) {
        mFormatOptions.put(name, String.valueOf(value));
    }

    public void setFormatOption(String name, String value) {
        mFormatOptions.put(name, value);
    }

    /**
     * A numeric player option, or fallback when it is not set or not a number.
     */
    long getPlayerOption(String name, long fallback) {
        String value = mPlayerOptions.get(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
