package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The stand-in server's welfare requests: gift-pack codes (grab, reserve, take leftover codes) for
 * the seed's "welfare" members (by the user id of the account whose current token the request
 * brings) and gifts, and the mission check.
 */
final class WelfareApi {

    static void register(final SdkServer s) {
        s.route("/welfare/gift/get.do", request -> {
            JsonObject welfare = s.seed().getAsJsonObject("welfare");
            String id = LoginApi.tokenHolder(s, request.param("token"));
            JsonObject member = id == null ? null : welfare.getAsJsonObject("members").getAsJsonObject(id);
            JsonObject gift = welfare.getAsJsonObject("gifts").getAsJsonObject(String.valueOf(request.param("gift_id")));
            if (member == null || gift == null) {
                return answer(4003, member == null ? "请先登录" : "礼包不存在");
            }
            if (!member.get("phone_bound").getAsBoolean()) {
                return answer(6075, "请先绑定手机");
            }
            JsonArray codes = gift.getAsJsonArray("codes");
            JsonObject holders = gift.getAsJsonObject("holders");
            JsonObject answer = answer(2000, "ok");
            answer.add("use_str", gift.get("use_str"));
            switch (String.valueOf(request.param("type"))) {
                case "1":
                    if (holders.has(id)) {
                        return answer(6074, "您已领取过该礼包");
                    }
                    if (codes.size() == 0) {
                        return answer(6073, "礼包已被抢光");
                    }
                    JsonElement code = codes.remove(0);
                    holders.add(id, code);
                    answer.add("code", code);
                    break;
                case "2":
                    JsonArray reservers = gift.getAsJsonArray("reservers");
                    JsonPrimitive userId = new JsonPrimitive(Long.parseLong(id));
                    if (reservers.contains(userId)) {
                        return answer(6074, "您已预订过该礼包");
                    }
                    reservers.add(userId);
                    answer.addProperty("reserve_count", reservers.size());
                    break;
                case "3":
                    int points = member.get("points").getAsInt();
                    int score = gift.get("score").getAsInt();
                    if (points < score) {
                        return answer(6074, "积分不足");
                    }
                    member.addProperty("points", points - score);
                    answer.addProperty("score", score);
                    int n = 0;
                    for (String holder : holders.keySet()) {
                        if (++n > 3) {
                            break;
                        }
                        answer.add("code" + n, holders.get(holder));
                    }
                    break;
                default:
                    return answer(4002, "unknown type");
            }
            answer.addProperty("surplus_count", codes.size());
            return answer;
        });
        s.route("/welfare/mission/check.do", request -> {
            JsonObject welfare = s.seed().getAsJsonObject("welfare");
            String id = LoginApi.tokenHolder(s, request.param("token"));
            JsonObject mission = welfare.getAsJsonObject("missions").getAsJsonObject(String.valueOf(request.param("mission_id")));
            if (id == null || mission == null || !id.equals(request.param("uid"))) {
                return answer(4003, "请先登录");
            }
            // 200: the mission is still to be done; 201: this member has finished it.
            JsonObject answer = answer(2000, "ok");
            answer.addProperty("code", mission.getAsJsonArray("finished_by").contains(new JsonPrimitive(Long.parseLong(id))) ? 201 : 200);
            return answer;
        });
    }
}
