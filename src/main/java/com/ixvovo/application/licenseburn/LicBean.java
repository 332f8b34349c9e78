package com.ixvovo.application.licenseburn;

/**
 * Answer of the licence download: {"license": ..., "sn": ...}.
 */
public class LicBean {

    private String license;
    private String sn;

    public String getLicense() {
        return license;
    }

    public String getSn() {
        return sn;
    }
}
