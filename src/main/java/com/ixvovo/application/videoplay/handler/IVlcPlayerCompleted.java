package com.ixvovo.application.videoplay.handler;

/**
 * Player state callbacks, called by the player handler as the renderer reports its events.
 */
public interface IVlcPlayerCompleted {

    /** Playback reached the end of the video. */
    void playerOnCompleted();

    void playerOnStarted();

    void playerOnStopped();

    void playerOnResumed();

    void playerOnPaused();

    void playerOnSeeked();

    void playerOnHwDecodeFailed();

    void playerOnFailed();

    void playerOnSeekState(int seekState);
}
