package com.dorrevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's member center: one page per part of the center, for the user that the
 * center's first page named (its token and user id; the center's own links go on in that session). The init answer's web page menu ("float_menu", type 4) links to these
 * parts; its seed holds their paths, made into this server's URLs here.
 */
final class WebApi {

    static void register(final SdkServer s) {
        for (JsonElement item : s.seed().getAsJsonObject("init").getAsJsonArray("float_menu")) {
            JsonObject menuItem = item.getAsJsonObject();
            menuItem.addProperty("url", "http://" + s.host() + menuItem.get("url").getAsString());
        }
        final String[] session = new String[1];
        s.route("/sdk/member/center.do", request -> {
            if (!PayApi.isEmpty(request.param("oa_at"))) {
                session[0] = request.param("user_id");
            }
            if (PayApi.isEmpty(session[0])) {
                return PayApi.page("会员中心", "<p>请先登录</p>");
            }
            String part = PayApi.isEmpty(request.param("part")) ? "home" : request.param("part");
            return PayApi.page("会员中心", "<p>用户 " + session[0] + "</p><p>" + part + "</p>"
                    + "<button onclick=\"androidtojs.logout()\">退出登录</button>");
        });
    }
}
