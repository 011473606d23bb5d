package com.dorrevik.fragment.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.Dorrevik;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.CenterMessageListTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.CheckReadMessageTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.util.UserHashUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息相关的辅助方法
 */
public final class MessageHelper {

    /**
     * 用于接收消息的Receiver
     */
    public static final class MessageReceiver {
        private BroadcastReceiver receiver = null;

        /**
         * 注册消息接受器
         *
         * @param context  上下文
         * @param callback 回调
         */
        public final void register(Context context, final MessageCallback callback) {
            // Registering again while a receiver is held does nothing, so the first callback stays
            // in place; call unregister first to switch callbacks.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // 触发更新
                        if (callback != null) {
                            callback.onMessageReceived();

                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BROADCAST_MESSAGE_ACTION);
                context.registerReceiver(receiver, intentFilter);
            }
        }

        /**
         * 注销接收器
         *
         * @param context 上下文
         */
        public final void unregister(Context context) {

            // This filter is built but never used; unregistering only needs the receiver instance.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_MESSAGE_ACTION);
            if (receiver != null) {
                // Clearing the field after unregistering lets register attach a new receiver later
                // and makes a second unregister call a no-op.
                context.unregisterReceiver(receiver);
                receiver = null;
            }

        }

    }

    /**
     * 发送广播通知接收者刷新
     *
     * @param context 上下文
     */
    private static void sendBroadcast(Context context) {
        // The intent has only the action set, so every receiver registered through MessageReceiver
        // is notified.
        Intent intent = new Intent();
        intent.setAction(MessageHelper.BROADCAST_MESSAGE_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * 消息回调
     */
    public interface MessageCallback {
        void onMessageReceived();
    }

    public static final String BROADCAST_MESSAGE_ACTION = "com.dorrevik.sdk.BROADCAST_MESSAGE";

    /**
     * 调用抽奖消息接口
     *
     * @param context
     * @param typeId
     */
    public static void markMessageRead(final Context context, long typeId) {
        // 判断是否登录
        final UserTO uto = Util.getUserTO(context);
        if (uto == null) {
            return;
        }
        // Type 113 is never reported through this lottery call.
        if (typeId == 113) {
            return;
        }
        Uri uri = SdkUrlBuilder.buildLotteryDrawUri(context, uto.getUserId(), typeId, uto.getToken());
        // 1 为 POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        //抽奖消息返回结果不检测结果
                        // The response body is not checked; the list is always fetched again after
                        // any successful response.
                        fetchMessageList(context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        RequestManager.addRequest(context, stringRequest);
    }

    /**
     * 上报消息已读
     *
     * @param context     上下文
     * @param messageTO   消息对象
     * @param fetchAgain  true 表示上报后需要再次获取消息
     */
    public static void requestMessageStatus(final Context context, final CenterMessageTO messageTO,
                                            final boolean fetchAgain) {
        UserTO uto = Util.getUserTO(context);
        // 判断是否登录
        if (uto == null) {
            return;
        }
        // The token is passed both as the third argument and as the last one.
        final Uri uri = SdkUrlBuilder.buildCheckReadMessageUri(context, uto.getUserId(), uto.getToken(), messageTO.getMessageId(),
                messageTO.getTip(), uto.getToken());

        // 0 为 GET
        final JsonRequest<CheckReadMessageTO> request = new JsonRequest<CheckReadMessageTO>(Request.Method.GET, uri.toString(),
                new Response.Listener<CheckReadMessageTO>() {

                    @Override
                    public void onResponse(CheckReadMessageTO json) {
                        // 消息上报后重新刷新消息
                        if (fetchAgain) {
                            fetchMessageList(context);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 这里可以不做处理
            }
        }, null, CheckReadMessageTO.class);

        RequestManager.addRequest(context, request);
    }


    /**
     * 获取消息列表
     *
     * @see CenterMessageTO
     */
    public static void fetchMessageList(final Context context) {

        // 获取uid
        final UserTO uto = Util.getUserTO(context);

        // 判断是否登录
        if (uto == null) {
            return;
        }
        // 拼接消息类型
        List<MsgTypeTo> codes = Util.getObject(context, "dj_KEY_MSG_TYPES",
                new TypeToken<List<MsgTypeTo>>() {
                }.getType());
        if (codes == null) {
            codes = new ArrayList<MsgTypeTo>();
        }
        // Joins the stored type codes with commas, e.g. codes 1, 2 and 5 give "1,2,5"; with no
        // stored types the type parameter is an empty string.
        String joinedCodes = "";
        if (codes.size() != 0) {
            for (int i = 0; i < codes.size(); i++) {
                joinedCodes += codes.get(i).getTypeCode() + ",";
            }
        }
        String type = "";
        // Drops the trailing comma left by the loop above.
        if (joinedCodes.length() > 0)
            type = joinedCodes.substring(0, joinedCodes.length() - 1);
        // 得到地址
        String url = SdkUrlBuilder.buildCenterMessageUrl(context, uto.getUserId(), type);
        // 请求消息列表
        final JsonRequest<CenterMessageListTO> request = new JsonRequest<CenterMessageListTO>(Request.Method.GET, url,
                new Response.Listener<CenterMessageListTO>() {

                    @Override
                    public void onResponse(CenterMessageListTO json) {

                        // 修改消息数量
                        if (json.getCode().longValue() == 2000) {
                            List<CenterMessageTO> allMessages = json.getMessages();
                            Dorrevik.getInstance().setAllMsgToHint(allMessages, false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 这里可以不做处理
            }
        }, null, CenterMessageListTO.class);

        RequestManager.addRequest(context, request);

    }


    /**
     * 取出打开消息开关的数据
     *
     * @param context     上下文
     * @param messageList 所有消息
     */
    public static List<CenterMessageTO> filterEnabledMessages(final Context context, final List<CenterMessageTO> messageList) {
        final List<CenterMessageTO> filteredList = new ArrayList<CenterMessageTO>();
        for (int i = 0; i < messageList.size(); i++) {
            // Each message type is shown unless its setting was saved as false; a missing setting
            // defaults to true.
            if (Util.getFromSharedPreferences(context,
                    "dj_KEY_SETTING_PREFIX_" + messageList.get(i).getTypeId(), true)) {
                filteredList.add(messageList.get(i));
            }
        }
        return filteredList;
    }

    /**
     * 过滤掉已经阅读的消息
     *
     * @param context     上下文
     * @param messageList 所有消息
     */
    public static List<CenterMessageTO> filterReadMessages(Context context,
                                                           List<CenterMessageTO> messageList) {
        List<CenterMessageTO> list = new ArrayList<CenterMessageTO>();
        for (int i = 0; i < messageList.size(); i++) {
            CenterMessageTO message = messageList.get(i);
            // 过滤签到消息
            if (messageList.get(i).getTypeId() == 8888L) {
                long signed = Util.getFromSharedPreferences(
                        "dj_MESSAGE_SP_KEY" + message.getMessageId(), context, 0L);
                // 每日签到
                if (message.getDate() <= signed) {
                    // 已经签到过，移除消息
                    list.add(message);
                }
            }

            // Runs for every message, not just type 8888, so read status is updated before the
            // list is returned.
            resetMessageStatus(context, message);// 重置该消息为是否已被阅读。
        }
        // Removes the collected entries from the caller's list itself and returns that same list,
        // so the caller's list is changed in place.
        messageList.removeAll(list);
        return messageList;
    }

    /**
     * 重置该消息为是否已被阅读。
     */
    public static void resetMessageStatus(Context context, CenterMessageTO message) {
        if (!TextUtils.isEmpty(message.getReadRepeat())
                && !message.getReadRepeat().equalsIgnoreCase("0")) {// 判断消息是否为多次阅读
            // The key is built from getTypeId(), not getMessageId(), so the read round is tracked
            // per message type; every message of the same type shares one stored time tag.
            long typeId = message.getTypeId();
            String lastTimeTag = message.getTimeTag();// 上次的接口时间
            UserTO userTO = Util.getUserTO(context);
            boolean msgRead = false;
            // 判断此条消息是否被阅读过，判断依据：是否是本轮阅读。
            if (userTO != null) {
                String localTimeTag = Util
                        .getFromSharedPreferences(
                                "dcn_message_type_status_pre" + typeId
                                        + UserHashUtil.getUserHash(userTO),
                                context);
                // A message counts as read only when the server's time tag is non-empty and equals
                // the tag stored for this type and user; an empty server tag never marks it read,
                // even if the stored value is empty too.
                if (!TextUtils.isEmpty(lastTimeTag)
                        && localTimeTag.equalsIgnoreCase(lastTimeTag)) {
                    msgRead = true;
                }
            }
            if (msgRead) {
                // Only ever sets the status to "0"; a message that is not read in this round keeps
                // whatever status the server sent.
                message.setReadStatus("0");
            }
        }
    }

    /**
     * Stores the time tag that resetMessageStatus later compares against; both use the same key of
     * prefix, message type and user hash.
     */
    private static void saveMessageTypeStatus(Context context, long typeId, String lastTime) {
        final UserTO uto = Util.getUserTO(context);
        if (uto == null) {
            return;
        }
        Util.sharedPreferencesSave("dcn_message_type_status_pre" + typeId + UserHashUtil.getUserHash(uto), lastTime, context);
    }

    /**
     * Same check as in resetMessageStatus: returns false when no user is logged in or when the
     * given time tag is empty.
     */
    private static boolean isMessageTypeStatusSaved(Context context, long typeId, String lastTime) {
        final UserTO uto = Util.getUserTO(context);
        if (uto == null) {
            return false;
        }
        String localTime = Util.getFromSharedPreferences(
                "dcn_message_type_status_pre" + typeId + UserHashUtil.getUserHash(uto), context);
        return !TextUtils.isEmpty(lastTime) && localTime.equalsIgnoreCase(lastTime);
    }

}
