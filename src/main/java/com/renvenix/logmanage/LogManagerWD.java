package com.renvenix.logmanage;

/**
 * Log switch of the file module: 0 all off, 0xffffff all on.
 */
public class LogManagerWD {

    public static int LOG_SWITCH = 0;
}
