package com.dorrevik.data.to;

import android.os.Parcel;

import com.dorrevik.db.DatabaseUtil;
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
    @SerializedName("encoded_name")
    String encodedName;
    @SerializedName("fast_login")
    boolean fastLogin;
    @SerializedName("login_type")
    int loginType;
    @SerializedName("verify_type")
    int verifyType;
    @SerializedName("gt_verify")
    GtVerifyTO gtVerify;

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
        encodedName = in.readString();
        fastLogin = in.readByte() != 0;
        loginType = in.readInt();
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

    /** The account name in the encoded form the saved accounts are matched by. */
    public String getEncodedName() {
        return encodedName;
    }

    public boolean isFastLogin() {
        return fastLogin;
    }

    /** Whether the login was made with the saved token (auto login) rather than a typed password. */
    public void setFastLogin(boolean fastLogin) {
        this.fastLogin = fastLogin;
    }

    public int getLoginType() {
        return loginType;
    }

    /** 0 account, 2 QQ, 3 Weibo. */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /** For a login answer that asks for a verification (2001): 2 the captcha, else a code. */
    public int getVerifyType() {
        return verifyType;
    }

    public GtVerifyTO getGtVerify() {
        return gtVerify;
    }

    /** Readies the answer's user to be kept as a saved account: its name in encoded form. */
    public void prepareForLogin() {
        if (userName != null) {
            encodedName = DatabaseUtil.encode(userName);
        }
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
        dest.writeString(encodedName);
        dest.writeByte((byte) (fastLogin ? 1 : 0));
        dest.writeInt(loginType);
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
