package com.ixvovo.application.videoplay.handler;

import com.ixvovo.application.videoplay.handler.VideoHandler.DecodeMode;

/**
 * The decode mode used for saved videos. Nothing in the app chooses one, so it is the default:
 * the player decides.
 */
public class SaveVideoDecodeValue {

    private static DecodeMode mDecodeMode = DecodeMode.AUTO;

    public static DecodeMode getDecodeMode() {
        return mDecodeMode;
    }
}
