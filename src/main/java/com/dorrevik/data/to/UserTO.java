package com.dorrevik.data.to;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A user of the SDK as the login answer gives it, and as the SDK keeps the logged-in and saved accounts.
 */
public class UserTO extends BaseTO {
    @SerializedName("user_id")
    long userId;
    @SerializedName("user_name")
    String userName;
    @SerializedName("nick_name")
    String nickName;
    @SerializedName("avatar_url")
    String avatarUrl;
    @SerializedName("token")
    String token;
    @SerializedName("session_key")
    String sessionKey;
    @SerializedName("web_url")
    String webUrl;
    @SerializedName("password")
    String password;

    public UserTO() {
    }

    protected UserTO(Parcel in) {
        super(in);
        userId = in.readLong();
        userName = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        token = in.readString();
        sessionKey = in.readString();
        webUrl = in.readString();
        password = in.readString();
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(token);
        dest.writeString(sessionKey);
        dest.writeString(webUrl);
        dest.writeString(password);
    }

    public static final Creator<UserTO> CREATOR = new Creator<UserTO>() {
        @Override
        public UserTO createFromParcel(Parcel in) {
            return new UserTO(in);
        }

        @Override
        public UserTO[] newArray(int size) {
            return new UserTO[size];
        }
    };
}
