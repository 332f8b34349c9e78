/*
 * Holds the three integer flags that Gson fills from the report server's JSON replies.
 */
package com.ixvovo.application.serverstatistics;

public class SeaverStatistics {

    public int HotUpdate;
    public int ShowAd;
    public int Available;

}
