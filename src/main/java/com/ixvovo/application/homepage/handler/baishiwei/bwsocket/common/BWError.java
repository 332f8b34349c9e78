package com.ixvovo.application.homepage.handler.baishiwei.bwsocket.common;

/**
 * The failure handed to the BWCommonCallbacks callbacks.
 */
public class BWError {
}
