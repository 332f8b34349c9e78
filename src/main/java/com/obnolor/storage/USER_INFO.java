package com.obnolor.storage;

import java.io.Serializable;

/**
 * One user that has logged in on this device. Serializable, because StorageHelper keeps the list
 * in an object stream. name and pwd belong to account users, open_id and access_token to QQ and
 * Facebook users; latest marks the user of the last login.
 */
public class USER_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id = "";
    private int user_type = Storage.OFFLINE_USER;
    private boolean latest = false;
    private String alias = "";
    private String name = "";
    private String pwd = "";
    private String open_id = "";
    private String access_token = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserType(int user_type) {
        this.user_type = user_type;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setOpenID(String open_id) {
        this.open_id = open_id;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }
}
