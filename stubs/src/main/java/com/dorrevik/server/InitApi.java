package com.dorrevik.server;

import com.google.gson.JsonObject;

/**
 * The stand-in server's init request: the game's ids are checked against the seed's apps, and the
 * answer is the seed's "init" object, with its reserved server left out in test mode.
 */
final class InitApi {

    static void register(final SdkServer s) {
        s.route("/sdk/init.do", request -> {
            JsonObject app = s.seed().getAsJsonObject("apps").getAsJsonObject(String.valueOf(request.param("app_id")));
            if (app == null || !app.get("app_key").getAsString().equals(request.param("app_key"))
                    || !app.get("merchant_id").getAsString().equals(request.param("merchant_id"))) {
                JsonObject refused = new JsonObject();
                refused.addProperty("msg_code", 4001);
                refused.addProperty("msg", "unknown app");
                return refused;
            }
            JsonObject answer = s.seed().getAsJsonObject("init").deepCopy();
            if ("1".equals(request.param("test_mode"))) {
                answer.remove("reserved_server");
            }
            return answer;
        });
    }
}
