package com.obnolor.storage;

import android.net.Uri;

import java.util.Date;

/**
 * One picture or video of a camera album, either a file in the private album folder (path set)
 * or a MediaStore row (uri set; path only below Q).
 */
public class ALBUM_ITEM {
    private boolean image = false;
    private long size = 0;
    private Date date = new Date(0);
    private String path = "";
    /**
     * Video length as "HH:MM:SS"; empty for pictures.
     */
    private String duration = "";
    public int width;
    public int height;
    public Uri uri;

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
