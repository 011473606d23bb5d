package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;
import static com.dorrevik.server.SdkServer.hex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The stand-in server's login requests over the seed's accounts: the account login (the SHA-256
 * of the password, or the token and key of the last login; the verification the account asks for
 * first, as AccountApi checks it), logout, the game's role report, and the user's web page.
 */
final class LoginApi {

    static void register(final SdkServer s) {
        s.route("/sdk/login.do", request -> {
            String id = accountId(s, request.param("account"));
            if (id == null) {
                return answer(4004, "账号不存在");
            }
            JsonObject account = accounts(s).getAsJsonObject(id);
            String password = request.param("password");
            if (password != null && !password.isEmpty()) {
                if (!sha256(account.get("password").getAsString()).equals(password)) {
                    return answer(4001, "账号或密码错误");
                }
                JsonObject asked = s.accountApi.loginCheck(id, request);
                if (asked != null) {
                    return asked;
                }
            } else if (!(same(account, "token", request.param("token"))
                    || same(account, "session_key", request.param("session_key")))) {
                return answer(4005, "登录已失效，请重新登录");
            }
            return loggedInAnswer(s, id);
        });
        s.route("/sdk/logout.do", request -> {
            JsonObject account = loggedIn(s, request.params);
            if (account == null) {
                return answer(4005, "登录已失效，请重新登录");
            }
            account.remove("token");
            account.remove("session_key");
            return answer(2000, "ok");
        });
        s.route("/sdk/role.do", request -> {
            JsonObject account = loggedIn(s, request.params);
            if (account == null) {
                return answer(4005, "登录已失效，请重新登录");
            }
            JsonObject role = new JsonObject();
            for (String key : new String[]{"server_id", "server_name", "role_id", "role_name", "role_ctime",
                    "role_level_mtime", "role_level"}) {
                role.addProperty(key, request.param(key));
            }
            account.add("role", role);
            return answer(2000, "角色信息已提交");
        });
        s.route("/sdk/user/page.html", request -> {
            JsonObject account = accounts(s).getAsJsonObject(String.valueOf(request.param("user_id")));
            return account == null ? null
                    : "<html><body><h3>" + account.get("nick_name").getAsString() + "</h3><p>账号 "
                    + request.param("user_id") + "</p></body></html>";
        });
    }

    /** A login's answer: the account's user with a new token and key, its last login now. */
    static JsonObject loggedInAnswer(SdkServer s, String id) {
        JsonObject account = accounts(s).getAsJsonObject(id);
        account.addProperty("token", hex(16));
        account.addProperty("session_key", hex(16));
        JsonObject security = s.seed().getAsJsonObject("account_security").getAsJsonObject(id);
        if (security != null) {
            security.addProperty("last_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        JsonObject user = answer(2000, "ok");
        user.addProperty("user_id", Long.parseLong(id));
        for (String key : new String[]{"user_name", "nick_name", "avatar_url", "token", "session_key"}) {
            user.add(key, account.get(key));
        }
        if (account.get("web_page").getAsBoolean()) {
            user.addProperty("web_url", "http://" + s.host() + "/sdk/user/page.html?user_id=" + id);
        }
        return user;
    }

    private static JsonObject accounts(SdkServer s) {
        return s.seed().getAsJsonObject("accounts");
    }

    /** The account's id for an id or a user name, or null. */
    private static String accountId(SdkServer s, String account) {
        if (account == null) {
            return null;
        }
        if (accounts(s).has(account)) {
            return account;
        }
        for (Map.Entry<String, JsonElement> e : accounts(s).entrySet()) {
            if (account.equals(e.getValue().getAsJsonObject().get("user_name").getAsString())) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The account whose current token the request brings, or null. */
    private static JsonObject loggedIn(SdkServer s, Map<String, String> params) {
        JsonObject account = accounts(s).getAsJsonObject(String.valueOf(params.get("user_id")));
        return account != null && same(account, "token", params.get("token")) ? account : null;
    }

    /** The id of the account whose current token this is, or null. */
    static String tokenHolder(SdkServer s, String token) {
        for (Map.Entry<String, JsonElement> e : accounts(s).entrySet()) {
            if (same(e.getValue().getAsJsonObject(), "token", token)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static boolean same(JsonObject account, String key, String value) {
        return value != null && !value.isEmpty() && account.has(key) && account.get(key).getAsString().equals(value);
    }

    static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

}
