package com.ixvovo.application.videoplay.handler;

import com.ixvovo.application.bean.SubtitleOrAudioBean;

/**
 * What the video player screen drives: open, play, pause, seek, tracks, bookmark and clean-up.
 * Times are in ms.
 */
public interface VideoHandler {

    /**
     * How the video is decoded.
     */
    enum DecodeMode {
        AUTO, HARDWARE, SOFTWARE
    }

    String getResolution();

    int getVideoResolution();

    String getCurrentNetworkSpeed();

    void compareResolution();

    boolean isManulCache();

    void setManulCache(boolean ismanul);

    void startSubMethod();

    int getSubtitleCount();

    int getCurSubtitleIndex();

    SubtitleOrAudioBean getSubtitleInfo(int index);

    void isShowSubtitle();

    void setSubtitleIndex(int sub_id);

    int getAudioCount();

    int getCurAudioIndex();

    SubtitleOrAudioBean getAudioInfo(int index);

    void setAudioIndex(int sub_id);

    void setRotationDegree(int index);

    int addSubtitle(String path);

    void start();

    void pause();

    void play();

    void videoViewMode(int viewMode);

    void stop();

    void next();

    void previous();

    void ramdom(int ramdomIndex);

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean moveSeekBackward();

    boolean moveSeekForward();

    void openVideo(String string);

    void destory();

    String getSubTitleName();

    void setSubTitleFilePath(String filePath);

    void setDecodeMode(DecodeMode decodeMode);

    DecodeMode getDecodeMode();

    void recordBookmark();

    void setIsShowToast(boolean isShowToast);

    /** Seeks to the saved bookmark (resume where the user left off). */
    void breakpointPlay(boolean isLandFlag);

    void deletePlayRecording();

    /** Saves the current position as the bookmark. */
    void saveRecording();

    void getWiFiHotSpot();

    int getRecordingTime();
}
