package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's daily sign-in: the first sign of a day moves the user's day count on and
 * answers the seed's "sign" rewards (milestones by day, each claimable once when reached, and the
 * box gift on its days); a second sign the same day is refused. The rules and the box gift's page
 * are plain HTML pages.
 */
final class SignApi {

    /** One account's sign-in state, by its user id (the account whose current token a request brings). */
    private static final class State {
        int progress;
        LocalDate lastDay;
        final Set<Long> claimed = new HashSet<Long>();
    }

    static void register(final SdkServer s) {
        final Map<String, State> states = new HashMap<String, State>();
        s.route("/sdk/sign.do", request -> {
            JsonObject sign = s.seed().getAsJsonObject("sign");
            String id = LoginApi.tokenHolder(s, request.param("token"));
            if (id == null) {
                return answer(4003, "token invalid");
            }
            State state = states.get(id);
            if (state == null) {
                state = new State();
                state.progress = sign.get("progress").getAsInt();
                states.put(id, state);
            }
            if (LocalDate.now().equals(state.lastDay)) {
                return answer(6002, "already signed today");
            }
            state.lastDay = LocalDate.now();
            state.progress++;
            JsonObject result = answer(2000, "ok");
            result.addProperty("reward_num", sign.get("reward_num").getAsInt());
            result.addProperty("progress", state.progress);
            JsonObject rewards = new JsonObject();
            for (Map.Entry<String, JsonElement> e : sign.getAsJsonObject("agg_rewards").entrySet()) {
                JsonObject reward = e.getValue().getAsJsonObject().deepCopy();
                reward.addProperty("status", state.claimed.contains(reward.get("id").getAsLong()) ? 1 : 0);
                JsonObject gift = reward.getAsJsonObject("gift");
                gift.addProperty("icon", "http://" + s.host() + gift.get("icon").getAsString());
                rewards.add(e.getKey(), reward);
            }
            result.add("agg_rewards", rewards);
            JsonObject box = sign.getAsJsonObject("box_gift");
            for (JsonElement day : sign.getAsJsonArray("box_days")) {
                if (day.getAsInt() == state.progress) {
                    result.addProperty("box_gift", box.get("id").getAsString());
                    result.addProperty("gift_name", box.get("name").getAsString());
                    result.addProperty("gift_image_url", "http://" + s.host() + box.get("image").getAsString());
                    result.addProperty("url", "http://" + s.host() + "/sdk/sign_gift.do?id=" + box.get("id").getAsString());
                }
            }
            return result;
        });
        s.route("/sdk/sign_reward.do", request -> {
            State state = states.get(LoginApi.tokenHolder(s, request.param("token")));
            if (state == null) {
                return answer(4003, "token invalid");
            }
            for (Map.Entry<String, JsonElement> e : s.seed().getAsJsonObject("sign").getAsJsonObject("agg_rewards").entrySet()) {
                long id = e.getValue().getAsJsonObject().get("id").getAsLong();
                if (String.valueOf(id).equals(request.param("id"))) {
                    if (Integer.parseInt(e.getKey()) > state.progress) {
                        return answer(6003, "day not reached");
                    }
                    return state.claimed.add(id) ? answer(2000, "ok") : answer(6004, "already claimed");
                }
            }
            return answer(6005, "no such reward");
        });
        s.route("/sdk/sign_rule.do", request -> "<html><body><h3>签到规则</h3><p>每天签到一次，累计天数达到后可领取礼物。</p></body></html>");
        s.route("/sdk/sign_gift.do", request -> "<html><body><p>礼盒 " + request.param("id") + "</p></body></html>");
    }
}
