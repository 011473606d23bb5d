package com.dorrevik.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.util.Util;

/**
 * Builds the SDK server's URLs, all from one base host.
 */
public final class SdkUrlBuilder {
    public static boolean useHttps = false;
    /** The SDK server's host and port; the example and the tests point it at the stand-in server. */
    public static String host = "127.0.0.1:8080";
    private static boolean testMode = false;
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Test mode sends the requests to the reserved host that the init answer saved, when there is one. */
    public static void setTestMode(boolean on) {
        testMode = on;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    private static String currentHost(String reservedKey) {
        if (testMode && context != null) {
            String reserved = Util.getFromSharedPreferences(reservedKey, context, null);
            if (!TextUtils.isEmpty(reserved)) {
                return reserved;
            }
        }
        return host;
    }

    private static Uri.Builder base(String path) {
        return new Uri.Builder().scheme(useHttps ? "https" : "http")
                .encodedAuthority(currentHost("RESERVED_HOST")).encodedPath(path);
    }

    public static Uri buildInitUri(Context ctx, String merchantId, String appId, String serverSeqNum, String appKey) {
        return base("/sdk/init.do").appendQueryParameter("merchant_id", merchantId)
                .appendQueryParameter("app_id", appId).appendQueryParameter("server_seq_num", serverSeqNum)
                .appendQueryParameter("app_key", appKey).appendQueryParameter("test_mode", testMode ? "1" : "0")
                .build();
    }

    public static String buildSignUrl(Context ctx, String token) {
        return base("/sdk/sign.do").appendQueryParameter("token", token).build().toString();
    }

    public static String buildSignRewardUrl(Context ctx, String token, long rewardId) {
        return base("/sdk/sign_reward.do").appendQueryParameter("token", token)
                .appendQueryParameter("id", String.valueOf(rewardId)).build().toString();
    }

    public static String getSignResultUrl() {
        return base("/sdk/sign_rule.do").build().toString();
    }

    public static Uri buildVipPrivilegeUri(Context ctx) {
        return base("/sdk/vip_privileges.do").build();
    }

    /** Gets a gift pack's code: type 1 grab, 2 reserve, 3 take a leftover code. */
    public static Uri buildGetPackageUri(Context ctx, long giftId, String token, int type) {
        return base("/welfare/gift/get.do").appendQueryParameter("gift_id", String.valueOf(giftId))
                .appendQueryParameter("token", token).appendQueryParameter("type", String.valueOf(type)).build();
    }

    public static Uri buildCheckMissionUri(Context ctx, long uid, String token, long missionId) {
        return base("/welfare/mission/check.do").appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("token", token).appendQueryParameter("mission_id", String.valueOf(missionId))
                .build();
    }
}
