package com.dorrevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * The stand-in server's init request: the game's ids are checked against the seed's apps, and the
 * answer is the seed's "init" object, with its reserved server left out in test mode. It also
 * serves the VIP privilege lists and the seed's "files" (pictures, library, upgrade) that the
 * init answer names by "/files/..." paths, which the answer gives as full URLs on this server.
 */
final class InitApi {

    static void register(final SdkServer s) {
        s.route("/sdk/init.do", request -> {
            JsonObject app = s.seed().getAsJsonObject("apps").getAsJsonObject(String.valueOf(request.param("app_id")));
            if (app == null || !app.get("app_key").getAsString().equals(request.param("app_key"))
                    || !app.get("merchant_id").getAsString().equals(request.param("merchant_id"))) {
                return SdkServer.answer(4001, "unknown app");
            }
            JsonObject answer = s.seed().getAsJsonObject("init").deepCopy();
            if ("1".equals(request.param("test_mode"))) {
                answer.remove("reserved_server");
            }
            return withFileUrls(answer, s);
        });
        s.route("/sdk/vip_privileges.do", request -> {
            JsonObject answer = s.seed().getAsJsonObject("vip_privileges").deepCopy();
            answer.addProperty("msg_code", 2000);
            return answer;
        });
        for (JsonElement name : s.seed().getAsJsonArray("files")) {
            final String file = name.getAsString();
            s.route("/files/" + file, request -> {
                InputStream in = InitApi.class.getResourceAsStream("files/" + file);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                return bytes.toByteArray();
            });
        }
    }

    /** Makes each "/files/..." value in the answer a URL on this server. */
    private static JsonObject withFileUrls(JsonObject answer, SdkServer s) {
        for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                withFileUrls(v.getAsJsonObject(), s);
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        withFileUrls(item.getAsJsonObject(), s);
                    }
                }
            } else if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) {
                e.setValue(new JsonPrimitive("http://" + s.host() + v.getAsString()));
            }
        }
        return answer;
    }
}
