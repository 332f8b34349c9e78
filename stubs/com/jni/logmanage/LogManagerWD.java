package com.jni.logmanage;

/**
 * Stand-in for the camera/storage device SDK: the SDK's log switch. Each bit enables one debug
 * category; 0 turns all SDK debug output off, 0xFFFFFF turns all of it on.
 */
public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
