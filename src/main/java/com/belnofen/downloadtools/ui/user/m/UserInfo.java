/*
 * Gson model of a user of the app API, returned as data by login, register and the account edits.
 * Gson matches the private fields to JSON keys by name, so renaming a field breaks parsing. When a
 * key is missing, the int fields id and vip stay 0 and the string fields stay null.
 */
package com.belnofen.downloadtools.ui.user.m;

/** A user of the app API (Gson model); unbound fields are null. */
public class UserInfo {
    private int id;
    private String user;
    private String nick;
    private String avatar;
    private String phone;
    private String email;
    private String qqid;
    private String qq_nick;
    private String wxid;
    private String wx_nick;
    private int vip;

    public int getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getQqid() {
        return qqid;
    }

    public String getQq_nick() {
        return qq_nick;
    }

    public String getWxid() {
        return wxid;
    }

    public String getWx_nick() {
        return wx_nick;
    }

    public int getVip() {
        return vip;
    }
}
