/*
 * Holds one vendor name string constant.
 */
package com.ixvovo.application.filenodehandler;

public class AppVendor
{
    public static final String APP_POWER7 = "POWER7";
}
