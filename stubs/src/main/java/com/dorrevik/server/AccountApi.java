package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;
import static com.dorrevik.server.SdkServer.hex;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's saved-account requests: the accounts' remarks (listed and saved), the codes
 * it "sends" to an account's phone (the seed's sms_code; no SMS goes out) and the captcha: it
 * issues a challenge, serves the page for it, checks the page's answer and gives a validate for
 * it, which a request that asked for the captcha must then bring back once.
 */
final class AccountApi {
    private static final SecureRandom random = new SecureRandom();

    /** The issued challenges and their answers; a solved one maps to its validate instead. */
    private final Map<String, String> captchaCodes = new HashMap<String, String>();
    private final Map<String, String> solved = new HashMap<String, String>();
    private final SdkServer s;

    private AccountApi(SdkServer s) {
        this.s = s;
    }

    static void register(final SdkServer s) {
        final AccountApi api = new AccountApi(s);
        s.accountApi = api;
        s.route("/sdk/account/remarks.do", request -> {
            JsonArray remarks = new JsonArray();
            for (String id : String.valueOf(request.param("user_ids")).split(",")) {
                JsonObject account = api.account(id);
                if (account != null) {
                    JsonObject remark = new JsonObject();
                    remark.addProperty("user_id", Long.parseLong(id));
                    remark.add("remark", account.get("remark"));
                    remark.add("last_login_time", account.get("last_login_time"));
                    remarks.add(remark);
                }
            }
            JsonObject answer = answer(2000, "ok");
            answer.add("remarks", remarks);
            return answer;
        });
        s.route("/sdk/account/remark.do", request -> {
            JsonObject account = api.account(request.param("account_id"));
            if (account == null) {
                return answer(4004, "账号不存在");
            }
            int verify = account.get("remark_verify").getAsInt();
            JsonObject asked = api.verify(verify, account, request);
            if (asked != null) {
                return asked;
            }
            account.addProperty("remark", request.param("remark"));
            return answer(2000, "ok");
        });
        s.route("/sdk/account/login_verify.do", request -> {
            JsonObject account = api.account(request.param("user_id"));
            if (account == null) {
                return answer(4004, "账号不存在");
            }
            JsonObject asked = api.verify(1, account, request);
            if (asked != null) {
                return asked;
            }
            return LoginApi.loggedInAnswer(s, request.param("user_id"));
        });
        s.route("/sdk/gt/captcha.html", request -> {
            String code = api.captchaCodes.get(request.param("challenge"));
            if (code == null) {
                return "<html><body><p>验证已失效，请关闭后重试</p>"
                        + "<button onclick=\"gtBridge.close()\">关闭</button></body></html>";
            }
            return "<html><body><p>请输入图中数字完成验证：<b id=\"code\">" + code + "</b></p>"
                    + "<input id=\"answer\" type=\"number\"/>"
                    + "<button onclick=\"gtBridge.submit(document.getElementById('answer').value)\">验证</button>"
                    + "<button onclick=\"gtBridge.close()\">关闭</button></body></html>";
        });
        s.route("/sdk/gt/validate.do", request -> {
            String challenge = request.param("challenge");
            String code = api.captchaCodes.get(challenge);
            if (code == null || !code.equals(request.param("answer"))) {
                return answer(4003, "验证未通过，请重试");
            }
            api.captchaCodes.remove(challenge);
            String validate = hex(16);
            api.solved.put(challenge, validate);
            JsonObject answer = answer(2000, "ok");
            answer.addProperty("geetest_challenge", challenge);
            answer.addProperty("geetest_validate", validate);
            answer.addProperty("geetest_seccode", validate + "|jordan");
            return answer;
        });
    }

    /** The account's security settings; an account of the seed without any has none to ask for. */
    private JsonObject account(String id) {
        JsonObject accounts = s.seed().getAsJsonObject("account_security");
        if (id != null && !accounts.has(id) && s.seed().getAsJsonObject("accounts").has(id)) {
            accounts.add(id, JsonParser.parseString("{remark: '', last_login_time: '', remark_verify: 0, login_verify: 0}"));
        }
        return id == null || !accounts.has(id) ? null : accounts.getAsJsonObject(id);
    }

    /**
     * The verification a request must pass first (1 a code sent to the phone, 2 the captcha, 0
     * none): null once the request brings it, else the answer that asks for it (2001) or refuses
     * a wrong one.
     */
    private JsonObject verify(int type, JsonObject account, SdkServer.Request request) {
        if (type == 1) {
            String vercode = request.param("vercode");
            if (vercode == null || vercode.isEmpty()) {
                JsonObject answer = answer(2001, "验证码已发送至" + account.get("phone").getAsString());
                answer.addProperty("verify_type", 1);
                return answer;
            }
            return vercode.equals(account.get("sms_code").getAsString()) ? null : answer(4002, "验证码错误");
        }
        if (type == 2) {
            String challenge = request.param("geetest_challenge");
            if (challenge == null) {
                JsonObject answer = answer(2001, "请完成安全验证");
                answer.addProperty("verify_type", 2);
                answer.add("gt_verify", issueCaptcha());
                return answer;
            }
            return passedCaptcha(challenge, request.param("geetest_validate"), request.param("geetest_seccode"))
                    ? null : answer(4003, "安全验证未通过");
        }
        return null;
    }

    /**
     * For the login answer: null when the account may log in now, else the answer that asks for
     * its login verification (the seed's login_verify: 1 a code sent to the phone, which
     * login_verify.do then checks; 2 the captcha, whose solution the login request brings back).
     */
    JsonObject loginCheck(String userId, SdkServer.Request request) {
        JsonObject account = account(userId);
        return account == null ? null : verify(account.get("login_verify").getAsInt(), account, request);
    }

    /** A new challenge, as the gt_verify object of an answer that asks for the captcha. */
    JsonObject issueCaptcha() {
        String challenge = hex(16);
        captchaCodes.put(challenge, String.valueOf(1000 + random.nextInt(9000)));
        JsonObject gt = new JsonObject();
        gt.addProperty("gt", s.seed().getAsJsonObject("captcha").get("gt").getAsString());
        gt.addProperty("challenge", challenge);
        gt.addProperty("success", 1);
        return gt;
    }

    /** Whether the challenge was solved with this validate; a solved challenge is used once. */
    boolean passedCaptcha(String challenge, String validate, String seccode) {
        String expected = solved.remove(challenge);
        return expected != null && expected.equals(validate) && (expected + "|jordan").equals(seccode);
    }

}
