package com.dorrevik.server;

import static com.dorrevik.server.SdkServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's messages, from the seed's "messages": the message center's entries (one
 * per message type, unread until the user marks the type read; a type's time tag is the time of its
 * newest system message), the announcements and each type's system messages by pages, the chat
 * threads (it keeps each line it is sent), and the voice and video files the messages name by
 * "/sdk/message/media.do" paths, which the answers give as full URLs on this server.
 */
final class MessageApi {

    static void register(final SdkServer s) {
        final Map<String, Set<Long>> readTypes = new HashMap<String, Set<Long>>();
        final int[] sent = {0};
        s.route("/sdk/message/center.do", request -> {
            Set<Long> read = readTypes.get(request.param("user_id"));
            List<String> types = Arrays.asList(String.valueOf(request.param("types")).split(","));
            JsonArray list = new JsonArray();
            for (JsonElement e : messages(s).getAsJsonArray("center")) {
                JsonObject entry = withUrls(e.getAsJsonObject().deepCopy(), s);
                long typeId = entry.get("type_id").getAsLong();
                if (!types.contains(String.valueOf(typeId))) {
                    continue;
                }
                entry.addProperty("read_status", read != null && read.contains(typeId) ? "0" : "1");
                JsonArray system = messages(s).getAsJsonObject("system").getAsJsonArray(String.valueOf(typeId));
                if (system != null && system.size() > 0) {
                    entry.addProperty("time_tag", system.get(0).getAsJsonObject().get("timestamp").getAsString());
                }
                list.add(entry);
            }
            JsonObject answer = answer(2000, "ok");
            answer.add("messages", list);
            return answer;
        });
        s.route("/sdk/message/announcements.do", request -> {
            JsonObject answer = answer(2000, "ok");
            answer.add("list", page(messages(s).getAsJsonArray("announcements"), request, "page_size", 20, s));
            return answer;
        });
        s.route("/sdk/message/system.do", request -> {
            if (isEmpty(request.param("token"))) {
                return answer(4003, "token invalid");
            }
            JsonArray all = new JsonArray();
            for (String typeId : request.param("type_ids").split(",")) {
                JsonArray system = messages(s).getAsJsonObject("system").getAsJsonArray(typeId);
                if (system != null) {
                    all.addAll(system);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement m : page(all, request, null, 20, s)) {
                JsonObject row = new JsonObject();
                row.add("message", m);
                list.add(row);
            }
            JsonObject answer = answer(2000, "ok");
            answer.add("list", list);
            return answer;
        });
        s.route("/sdk/message/read.do", request -> {
            if (isEmpty(request.param("token"))) {
                return answer(4003, "token invalid");
            }
            readTypes.computeIfAbsent(request.param("user_id"), k -> new HashSet<Long>())
                    .add(Long.parseLong(request.param("type_id")));
            return answer(2000, "ok");
        });
        s.route("/sdk/message/check_read.do", request ->
                isEmpty(request.param("token")) ? answer(4003, "token invalid") : answer(2000, "ok"));
        s.route("/sdk/message/chat.do", request -> {
            JsonObject chat = messages(s).getAsJsonObject("chats").getAsJsonObject(request.param("message_key"));
            if (isEmpty(request.param("token")) || chat == null) {
                return answer(4004, "no such chat");
            }
            JsonObject data = new JsonObject();
            data.add("list", page(chat.getAsJsonArray("rows"), request, null, 10, s));
            JsonObject answer = answer(2000, "ok");
            answer.add("data", data);
            return answer;
        });
        s.route("/sdk/message/chat_send.do", request -> {
            if (isEmpty(request.param("token")) || isEmpty(request.param("content"))) {
                return answer(4003, "nothing to send");
            }
            for (Map.Entry<String, JsonElement> e : messages(s).getAsJsonObject("chats").entrySet()) {
                JsonObject chat = e.getValue().getAsJsonObject();
                if (chat.get("target_id").getAsString().equals(request.param("target_id"))) {
                    JsonObject row = new JsonObject();
                    synchronized (sent) {
                        row.addProperty("msg_id", "sent" + (++sent[0]));
                    }
                    row.addProperty("sender_id", Long.parseLong(request.param("sender_id")));
                    row.addProperty("content", request.param("content"));
                    row.addProperty("time", System.currentTimeMillis());
                    JsonArray rows = new JsonArray();
                    rows.add(row);
                    rows.addAll(chat.getAsJsonArray("rows"));
                    chat.add("rows", rows);
                    JsonObject answer = answer(2000, "ok");
                    answer.add("msg_id", row.get("msg_id"));
                    return answer;
                }
            }
            return answer(4004, "no such chat");
        });
        s.route("/sdk/message/media.do", request -> wav(Integer.parseInt(request.param("seconds"))));
    }

    private static JsonObject messages(SdkServer s) {
        return s.seed().getAsJsonObject("messages");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The request's page (from 1) of the rows, with the media paths made URLs. */
    private static JsonArray page(JsonArray rows, SdkServer.Request request, String sizeParam, int size, SdkServer s) {
        if (sizeParam != null && request.param(sizeParam) != null) {
            size = Integer.parseInt(request.param(sizeParam));
        }
        int page = Integer.parseInt(request.param("page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(withUrls(rows.get(i).getAsJsonObject().deepCopy(), s));
        }
        return list;
    }

    private static JsonObject withUrls(JsonObject row, SdkServer s) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/sdk/message/media.do")) {
                row.addProperty(e.getKey(), "http://" + s.host() + e.getValue().getAsString());
            }
        }
        return row;
    }

    /** A silent mono 8 kHz 8-bit WAV file of the length. */
    private static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        return wav;
    }
}
