package com.ixvovo.application.homepage.handler;

/**
 * Answer of the camera's get_license.cgi (json=1), read by Gson: error is 0 on success and
 * license is the stored licence as a hex string.
 */
public class CheapReadLicenseBean {
    public int error;
    public String license;
}
