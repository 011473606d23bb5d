package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * The stand-in server's third-party logins: the OAuth callback that logs a QQ or Weibo user in to
 * the SDK account linked to its openid (made on its first login), holding the login back for the
 * real-name certification or a licence the user must agree to where the seed's "oauth_users" ask
 * for it; and the Weibo authorisation page, whose answer is the weiboconnect redirect.
 */
final class OauthApi {
    private static final int[] LICENCE_CODES = {3048, 3049, 3052};
    private static final String[] LICENCE_TEXTS = {"请阅读并同意《用户协议》后登录", "请阅读并同意《隐私政策》后登录",
            "《用户协议》已更新，请阅读并同意后登录"};

    static void register(final SdkServer s) {
        s.route("/sdk/oauth/callback.do", request -> {
            String openid = request.param("openid");
            if (request.param("provider") == null || openid == null || openid.isEmpty()) {
                return answer(4002, "授权信息无效");
            }
            JsonObject links = s.seed().getAsJsonObject("oauth_users");
            JsonObject accounts = s.seed().getAsJsonObject("accounts");
            String key = request.param("provider") + ":" + openid;
            JsonObject link = links.getAsJsonObject(key);
            if (link == null) {
                long id = 20001;
                while (accounts.has(String.valueOf(id))) {
                    id++;
                }
                link = new JsonObject();
                link.addProperty("user_id", id);
                link.addProperty("licence", -1);
                link.addProperty("real_name_required", false);
                links.add(key, link);
            }
            String id = link.get("user_id").getAsString();
            JsonObject account = accounts.getAsJsonObject(id);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("user_name", request.param("provider") + "_" + id);
                account.addProperty("nick_name", request.param("nickname"));
                account.addProperty("avatar_url", request.param("avatar"));
                account.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                account.addProperty("web_page", false);
                accounts.add(id, account);
            }
            if (link.get("real_name_required").getAsBoolean()) {
                String name = request.param("real_name");
                String number = request.param("id_number");
                if (name == null || name.isEmpty() || number == null || number.isEmpty()) {
                    JsonObject asked = answer(3050, "请先完成实名认证");
                    asked.addProperty("user_id", Long.parseLong(id));
                    return asked;
                }
                if (!validIdNumber(number)) {
                    return answer(4006, "身份证号码有误");
                }
                link.addProperty("real_name_required", false);
                link.addProperty("real_name", name);
                link.addProperty("id_number", number);
            }
            JsonObject user = LoginApi.loggedInAnswer(s, id);
            user.add("password", account.get("password"));
            int licence = link.get("licence").getAsInt();
            if (licence >= 0) {
                user.addProperty("msg_code", LICENCE_CODES[licence]);
                user.addProperty("msg", LICENCE_TEXTS[licence]);
            }
            return user;
        });
        s.route("/sdk/oauth/weibo.html", request -> {
            String account = request.param("account");
            if (account == null || account.isEmpty()) {
                return "<html><body><h3>微博授权登录</h3><form method=\"get\">"
                        + "<input type=\"hidden\" name=\"app_id\" value=\"" + request.param("app_id") + "\"/>"
                        + "<input name=\"account\" placeholder=\"微博账号\"/><button type=\"submit\">授权并登录</button>"
                        + "</form></body></html>";
            }
            String redirect = "weiboconnect://callback?msg_code=2000&openid=" + URLEncoder.encode(account, "UTF-8")
                    + "&nick=" + URLEncoder.encode(account, "UTF-8") + "&avatar=&gender=m";
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + redirect + "\"/></head>"
                    + "<body><a href=\"" + redirect + "\">返回游戏</a></body></html>";
        });
    }

    /** An 18-digit resident id number whose last character is its check digit. */
    private static boolean validIdNumber(String number) {
        if (!number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }
}
