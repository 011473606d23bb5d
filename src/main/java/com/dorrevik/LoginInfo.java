package com.dorrevik;

/**
 * What a login tells the game: the user's id (umid), name and token, or the message of a failure.
 */
public class LoginInfo {
    private String umid;
    private String nickName;
    private String avatarUrl;
    private String userName;
    private String token;
    private String msg;

    public LoginInfo(String msg) {
        this.msg = msg;
    }

    public LoginInfo(String umid, String nickName, String avatarUrl, String userName, String token) {
        this.umid = umid;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.token = token;
    }

    public String getUmid() {
        return umid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }
}
