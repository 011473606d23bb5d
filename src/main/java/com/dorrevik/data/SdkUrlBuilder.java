package com.dorrevik.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.Dorrevik;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;

import java.util.HashMap;
import java.util.List;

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

    /**
     * Test mode sends the requests to the reserved hosts that the init answer saved, when it saved them: the pay
     * page and the order result to the pay host, the others to the host.
     */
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
        return base(path, "RESERVED_HOST");
    }

    private static Uri.Builder base(String path, String reservedKey) {
        return new Uri.Builder().scheme(useHttps ? "https" : "http")
                .encodedAuthority(currentHost(reservedKey)).encodedPath(path);
    }

    public static Uri buildInitUri(Context ctx, String merchantId, String appId, String serverSeqNum, String appKey) {
        return base("/sdk/init.do").appendQueryParameter("merchant_id", merchantId)
                .appendQueryParameter("app_id", appId).appendQueryParameter("server_seq_num", serverSeqNum)
                .appendQueryParameter("app_key", appKey).appendQueryParameter("test_mode", testMode ? "1" : "0")
                .build();
    }

    /** Where an account's remark is saved. */
    public static Uri buildRemarkUri(Context ctx) {
        return base("/sdk/account/remark.do").build();
    }

    /** The remarks of the saved accounts, or null when there are none. */
    public static Uri buildRemarkUri(Context ctx, List<UserTO> users) {
        if (users == null || users.isEmpty()) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (UserTO user : users) {
            ids.append(ids.length() == 0 ? "" : ",").append(user.getUserId());
        }
        return base("/sdk/account/remarks.do").appendQueryParameter("user_ids", ids.toString()).build();
    }

    /** A remark save's form: the code the server sent, or a solved captcha, when it asked for one. */
    public static HashMap<String, String> buildRemarkParams(long accountId, String remark, String vercode, GtSecondVerifyTO gt) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account_id", String.valueOf(accountId));
        params.put("remark", remark);
        if (!TextUtils.isEmpty(vercode)) {
            params.put("vercode", vercode);
        }
        if (gt != null) {
            params.put("geetest_challenge", gt.getChallenge());
            params.put("geetest_validate", gt.getValidate());
            params.put("geetest_seccode", gt.getSeccode());
        }
        return params;
    }

    /** The captcha page for a challenge the server issued. */
    public static String buildGeeTestUrl(String gt, String challenge, boolean success) {
        return base("/sdk/gt/captcha.html").appendQueryParameter("gt", gt).appendQueryParameter("challenge", challenge)
                .appendQueryParameter("success", success ? "1" : "0").build().toString();
    }

    /** Where the captcha page's answer is checked. */
    public static Uri buildGeeTestValidateUri() {
        return base("/sdk/gt/validate.do").build();
    }

    /** Where the code of a login verification is checked. */
    public static Uri buildLoginVerifyUri() {
        return base("/sdk/account/login_verify.do").build();
    }

    /** Whether the device's info may be read (the phone-state permission): the saved token is used only then. */
    public static boolean canReadDeviceInfo() {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The account login: the password's SHA-256 hex, or the saved token and key, and a verification's answer. */
    public static Uri buildLoginUri(Context ctx, String account, String password, String token, String sessionKey,
            String vercode, GtSecondVerifyTO gt) {
        Uri.Builder builder = base("/sdk/login.do").appendQueryParameter("app_id", Dorrevik.getAppId())
                .appendQueryParameter("account", account).appendQueryParameter("password", password)
                .appendQueryParameter("token", token == null ? "" : token)
                .appendQueryParameter("session_key", sessionKey == null ? "" : sessionKey)
                .appendQueryParameter("vercode", vercode == null ? "" : vercode);
        if (gt != null) {
            builder.appendQueryParameter("geetest_challenge", gt.getChallenge())
                    .appendQueryParameter("geetest_validate", gt.getValidate())
                    .appendQueryParameter("geetest_seccode", gt.getSeccode());
        }
        return builder.build();
    }

    /** The link page of a third-party login entry, told which game asks. */
    public static String buildWeiboLoginUrl(String linkUrl) {
        return Uri.parse(linkUrl).buildUpon().appendQueryParameter("app_id", Dorrevik.getAppId())
                .build().toString();
    }

    public static Uri buildLogoutUri(UserTO user) {
        return base("/sdk/logout.do").appendQueryParameter("user_id", String.valueOf(user.getUserId()))
                .appendQueryParameter("token", user.getToken()).build();
    }

    /** Where the game's role is reported; the role's fields go in the form. */
    public static Uri buildRoleUri() {
        return base("/sdk/role.do").build();
    }

    public static String buildSignUrl(Context ctx, String token) {
        return base("/sdk/sign.do").appendQueryParameter("token", token).build().toString();
    }

    public static String buildSignRewardUrl(Context ctx, String token, long rewardId) {
        return base("/sdk/sign_reward.do").appendQueryParameter("token", token)
                .appendQueryParameter("id", String.valueOf(rewardId)).build().toString();
    }

    public static String getSignRuleUrl() {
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

    public static Uri buildAnnounceListUri(Context ctx, int pageSize, int page) {
        return base("/sdk/message/announcements.do").appendQueryParameter("page_size", String.valueOf(pageSize))
                .appendQueryParameter("page", String.valueOf(page)).build();
    }

    public static Uri buildSystemMessageUri(Context ctx, long userId, String token, int page, List<Integer> typeIds) {
        return base("/sdk/message/system.do").appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("token", token).appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("type_ids", TextUtils.join(",", typeIds)).build();
    }

    /** Marks a message type read for the user. */
    public static Uri buildLotteryDrawUri(Context ctx, long userId, long typeId, String token) {
        return base("/sdk/message/read.do").appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("type_id", String.valueOf(typeId)).appendQueryParameter("token", token).build();
    }

    public static Uri buildCheckReadMessageUri(Context ctx, long userId, String token, long messageId, String tip,
            String sessionToken) {
        return base("/sdk/message/check_read.do").appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("token", token).appendQueryParameter("message_id", String.valueOf(messageId))
                .appendQueryParameter("tip", tip).build();
    }

    public static String buildCenterMessageUrl(Context ctx, long userId, String types) {
        return base("/sdk/message/center.do").appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("types", types).build().toString();
    }

    public static Uri buildQuerySiteMessageUri(Context ctx, int page, String messageKey, String token, long userId) {
        return base("/sdk/message/chat.do").appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("message_key", messageKey).appendQueryParameter("token", token)
                .appendQueryParameter("user_id", String.valueOf(userId)).build();
    }

    public static Uri buildSendSiteMessageUri(Context ctx, long userId, String userName, long targetId, String title,
            String content, String token, long senderId) {
        return base("/sdk/message/chat_send.do").appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("user_name", userName).appendQueryParameter("target_id", String.valueOf(targetId))
                .appendQueryParameter("title", title).appendQueryParameter("content", content)
                .appendQueryParameter("token", token).appendQueryParameter("sender_id", String.valueOf(senderId)).build();
    }

    /** The network the device is on, as the web pages are told it: 0 none, 1 mobile, 2 wifi. */
    public static int getNetworkFlags(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** What the SDK's web pages are told of the game and the SDK (sent as JSON in the "HEAD" header). */
    public static HashMap<String, String> buildWebParams(Context ctx, String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        Dorrevik sdk = Dorrevik.getInstance();
        params.put("app_id", Dorrevik.getAppId());
        params.put("merchant_id", sdk == null ? null : sdk.getMerchantId());
        params.put("server_seq_num", sdk == null ? null : sdk.getServerSeqNum());
        params.put("sdk_version", "4.5.3");
        return params;
    }

    /** The pay page for a game's order. */
    public static String buildPayUrl(float money, String goodsName, String goodsDesc, String cpOrderId, String ext,
            String serverId, String serverName, String roleId, String roleName, String extraInfo) {
        return base("/pay/page.do", "RESERVED_PAY_HOST").appendQueryParameter("app_id", Dorrevik.getAppId())
                .appendQueryParameter("money", String.valueOf(money)).appendQueryParameter("goods_name", goodsName)
                .appendQueryParameter("goods_desc", goodsDesc).appendQueryParameter("cp_order_id", cpOrderId)
                .appendQueryParameter("ext", ext).appendQueryParameter("server_id", serverId)
                .appendQueryParameter("server_name", serverName).appendQueryParameter("role_id", roleId)
                .appendQueryParameter("role_name", roleName).appendQueryParameter("extra", extraInfo)
                .build().toString();
    }

    /** The order result page, told how the payment ended. */
    public static String buildOrderResultUrl(Context ctx, String seqId, int code, String msg) {
        return base("/order/getResult.do", "RESERVED_PAY_HOST").appendQueryParameter("seqId", seqId)
                .appendQueryParameter("code", String.valueOf(code)).appendQueryParameter("msg", msg).build().toString();
    }

    /** The member center's page (the web page screen adds the logged-in user's token). */
    public static String buildMemberCenterUrl(UserTO user) {
        return base("/sdk/member/center.do").appendQueryParameter("user_id", user == null ? "" : String.valueOf(user.getUserId()))
                .build().toString();
    }

    /** Where a QQ ("qq") or Weibo ("sina") sign-in logs in to the SDK's account. */
    public static Uri buildOauthCallbackUri(Context ctx, String provider) {
        return base("/sdk/oauth/callback.do").appendQueryParameter("provider", provider)
                .appendQueryParameter("app_id", Dorrevik.getAppId()).build();
    }

    /** The form of a third-party login: the sign-in's user, and the real name and id number once asked for. */
    public static HashMap<String, String> buildLoginParams(String code, String openId, String accessToken, String nickname,
            String avatar, String gender, String phone, String realName, String idNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] keys = {"code", "openid", "access_token", "nickname", "avatar", "gender", "phone", "real_name", "id_number"};
        String[] values = {code, openId, accessToken, nickname, avatar, gender, phone, realName, idNumber};
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i] == null ? "" : values[i]);
        }
        return params;
    }

    /** The Weibo authorisation page, which ends in the weiboconnect redirect. */
    public static String buildWeiboAuthUrl() {
        return buildWeiboLoginUrl(base("/sdk/oauth/weibo.html").build().toString());
    }
}
