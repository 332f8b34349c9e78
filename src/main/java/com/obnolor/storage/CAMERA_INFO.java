package com.obnolor.storage;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One camera of a user's list (or of the uccam list). Serializable, because StorageHelper writes
 * the lists with object streams; the cover is not serialized but kept as a JPEG next to the list.
 * obj_id and alias start empty, not null, since Storage compares them with equals.
 */
public class CAMERA_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String alias = "";
    private String user = "";
    private String pwd = "";
    private String obj_id = "";
    private boolean https = false;
    private int model = 0;
    private boolean master = false;
    private int stream = 0;
    private transient Bitmap cover = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public boolean getHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public boolean get_master() {
        return master;
    }

    public void set_master(boolean master) {
        this.master = master;
    }

    public int get_stream() {
        return stream;
    }

    public void set_stream(int stream) {
        this.stream = stream;
    }

    public Bitmap GetCover() {
        return cover;
    }

    public void SetCover(Bitmap cover) {
        this.cover = cover;
    }
}
