package com.serenegiant.usb.encoder;

/**
 * Stand-in for the UVC camera SDK: what a recording is asked for. The stand-in camera has no
 * microphone, so a recording never carries sound whatever voiceClose says.
 */
public class RecordParams {
    private String recordPath;
    /** Seconds after which the recording stops by itself; 0 records until stopped. */
    private int recordDuration;
    private boolean voiceClose;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
