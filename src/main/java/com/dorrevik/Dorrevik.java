package com.dorrevik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.dialog.PromptDialog;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.InitFragment;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ActivityCollector;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import com.google.gson.JsonObject;

import java.util.HashMap;
import com.dorrevik.widget.MessageBanner;

import java.util.List;

/**
 * The SDK's facade: init, the game's calls and its lifecycle.
 */
public final class Dorrevik {
    /** Broadcast that ends the game's activities. */
    public static final String ACTION_EXITGAME = "com.dorrevik.action.EXITGAME";
    /** Broadcast (RestartGameDialog's button) that ends the game's activities and starts the game's launcher activity again. */
    public static final String ACTION_RESTART_GAME = "com.dorrevik.ACTION_RESTART_GAME";

    private static Dorrevik instance;
    private static InitFragment initManager;

    private final Context appContext;
    private String merchantId;
    private String appId;
    private String serverSeqNum;
    private String appKey;
    private Activity currentActivity;
    private boolean showIconAfterLogin;
    private int iconLocation;
    private ImageView floatIcon;
    private CallbackListener<String> payCallback;
    /** Whether the SDK's web pages draw in software (for devices whose web views draw badly). */
    public boolean isWebLayerSoftware;
    private LogoutListener logoutListener;

    private Dorrevik(Context appContext) {
        this.appContext = appContext;
        BroadcastReceiver exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishGameActivity();
                if (ACTION_RESTART_GAME.equals(intent.getAction())) {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_EXITGAME);
        filter.addAction(ACTION_RESTART_GAME);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(exitReceiver, filter);
        }
    }

    /** The SDK, or null before init. */
    public static Dorrevik getInstance() {
        return instance;
    }

    /** Starts the SDK for the game's ids and sends the init request; the listener hears how it ends. */
    public static Dorrevik getInstance(Activity activity, String merchantId, String appId, String serverSeqNum,
            String appKey, InitListener listener) {
        Context appContext = activity.getApplicationContext();
        ResourceIds.init(appContext);
        SdkUrlBuilder.initialize(appContext);
        if (instance == null || instance.appContext != appContext) {
            instance = new Dorrevik(appContext);
        }
        instance.merchantId = merchantId;
        instance.appId = appId;
        instance.serverSeqNum = serverSeqNum;
        instance.appKey = appKey;
        initManager = new InitFragment(activity, listener);
        initManager.startInit();
        return instance;
    }

    public static InitFragment getInitManager() {
        return initManager;
    }

    public static String getAppId() {
        return instance == null ? null : instance.appId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServerSeqNum() {
        return serverSeqNum;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Ends the game's activities (those the SDK has seen resumed) and the SDK's own. */
    public void finishGameActivity() {
        ActivityCollector.finishAll();
    }

    public void resume(Activity activity) {
        currentActivity = activity;
        ActivityCollector.addActivity(activity);
        if (floatIcon != null) {
            showFloatIcon();
        }
    }

    public void pause() {
        if (floatIcon != null) {
            floatIcon.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        removeFloatIcon();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (floatIcon != null) {
            floatIcon.setLayoutParams(iconParams(floatIcon.getContext()));
        }
    }

    /** Asks whether to leave the game; confirming calls back 2000. */
    public void openExitDialog(Activity activity, final CallbackListener<String> callback) {
        final PromptDialog dialog = new PromptDialog(activity);
        dialog.setIconResource(ResourceIds.Drawable2.dialogIcon);
        dialog.setTitleText(activity.getString(ResourceIds.StringRes.exitTitle));
        dialog.setMessage(activity.getString(ResourceIds.StringRes.exitMessage));
        dialog.setTwoButtons(activity.getString(ResourceIds.StringRes.cancel),
                activity.getString(ResourceIds.StringRes.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callback(2000, "exit");
                    }
                });
        dialog.show();
    }

    /** Whether the floating icon shows over the game once a user is logged in. */
    public void showDorrevikIconAfterLogined(boolean show) {
        showIconAfterLogin = show;
        if (show) {
            showFloatIcon();
        } else {
            removeFloatIcon();
        }
    }

    /**
     * After a login: when the game wants it, the floating icon shows over the game's activity;
     * tapping it opens the member center.
     */
    public void showFloatIcon() {
        if (!showIconAfterLogin || currentActivity == null || Util.getUserTO(appContext) == null) {
            return;
        }
        removeFloatIcon();
        floatIcon = new ImageView(currentActivity);
        floatIcon.setImageResource(ResourceIds.Drawable2.floatIcon);
        floatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberCenterDialog((Activity) v.getContext());
            }
        });
        ((ViewGroup) currentActivity.getWindow().getDecorView()).addView(floatIcon, iconParams(currentActivity));
    }

    /** Takes the floating icon away (hideToolbar, logout, the game's end). */
    public void removeFloatIcon() {
        if (floatIcon != null && floatIcon.getParent() != null) {
            ((ViewGroup) floatIcon.getParent()).removeView(floatIcon);
        }
        floatIcon = null;
    }

    /** The icon sits on the screen's left edge, its location being how far down, in percent of the height. */
    private FrameLayout.LayoutParams iconParams(Context context) {
        int size = Util.dip2px(context, 48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        lp.topMargin = (context.getResources().getDisplayMetrics().heightPixels - size) * iconLocation / 100;
        return lp;
    }

    /**
     * Opens the pay page for the game's order. The callback hears, when the page closes: 2000 with the
     * order's seqId once it is paid, 2001 with {"msg": ...} once it failed, or 2002 when no payment ended.
     */
    public void openPaymentDialog(Activity activity, float money, String goodsName, String goodsDesc, String cpOrderId,
            String ext, String serverId, String serverName, String roleId, String roleName, String extraInfo,
            CallbackListener<String> callback) {
        payCallback = callback;
        activity.startActivity(new Intent(activity, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 2)
                .putExtra(SdkActivity.KEY_LINK, SdkUrlBuilder.buildPayUrl(money, goodsName, goodsDesc, cpOrderId, ext,
                        serverId, serverName, roleId, roleName, extraInfo)));
    }

    /** A web page screen has closed on the given page: a pay page's callback hears how the payment ended. */
    public void onPayPageClosed(String url) {
        CallbackListener<String> callback = payCallback;
        payCallback = null;
        if (callback == null) {
            return;
        }
        Uri uri = url == null || !url.contains("/order/getResult.do") ? null : Uri.parse(url);
        if (uri == null) {
            callback.callback(2002, CommonWebviewFragment.PAY_CANCEL_MSG);
        } else if ("200".equals(uri.getQueryParameter("code"))) {
            callback.callback(2000, uri.getQueryParameter("seqId"));
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("msg", uri.getQueryParameter("msg"));
            callback.callback(2001, result.toString());
        }
    }

    /** The floating icon's starting place. */
    public void setInitLocation(int location) {
        iconLocation = location;
    }

    /** Opens the member center page for the logged-in user. */
    public void openMemberCenterDialog(Activity activity) {
        activity.startActivity(new Intent(activity, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 90));
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    /** Opens the login screen; the callback hears 2000 with the user, 2001 a failure, 2002 a cancel. */
    public void openLoginDialog(Activity activity, CallbackListener<LoginInfo> callback) {
        LoginCallbacks.loginCallback = callback;
        activity.startActivity(new Intent(activity, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 1));
    }

    /** Ends the user's session on the server and in the SDK; the logout listener hears how it went. */
    public void logout(Context context) {
        final UserTO user = Util.getUserTO(appContext);
        if (user == null) {
            if (logoutListener != null) {
                logoutListener.onLogoutError("not logged in");
            }
            return;
        }
        RequestManager.addRequest(appContext, new JsonRequest<BaseTO>(Request.Method.POST, SdkUrlBuilder.buildLogoutUri(user).toString(),
                new Response.Listener<BaseTO>() {
                    @Override
                    public void onResponse(BaseTO response) {
                        if (response != null && response.getResultCode() == 2000) {
                            Util.cleanUserTO(appContext);
                            removeFloatIcon();
                            if (logoutListener != null) {
                                logoutListener.onLogoutSuccess();
                            }
                        } else if (logoutListener != null) {
                            logoutListener.onLogoutError(response == null ? "" : response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (logoutListener != null) {
                            logoutListener.onLogoutError(String.valueOf(error.getMessage()));
                        }
                    }
                }, null, BaseTO.class));
    }

    /** Reports the game's role for the logged-in user; the callback hears the server's code and message. */
    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName,
            long roleCreateTime, long levelChangeTime, String roleLevel, final CallbackListener<String> callback) {
        UserTO user = Util.getUserTO(appContext);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user == null ? "" : String.valueOf(user.getUserId()));
        params.put("token", user == null ? "" : user.getToken());
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_ctime", String.valueOf(roleCreateTime));
        params.put("role_level_mtime", String.valueOf(levelChangeTime));
        params.put("role_level", roleLevel);
        RequestManager.addRequest(appContext, new JsonRequest<BaseTO>(Request.Method.POST, SdkUrlBuilder.buildRoleUri().toString(),
                new Response.Listener<BaseTO>() {
                    @Override
                    public void onResponse(BaseTO response) {
                        callback.callback((int) response.getResultCode(), response.getMessage());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.callback(2001, String.valueOf(error.getMessage()));
                    }
                }, params, BaseTO.class));
    }

    /**
     * Takes the message center's entries from the server (the second argument is false for a list
     * just fetched): read sign-in messages are left out, and each message not yet shown to the
     * user comes up as a banner over the game's activity.
     */
    public void setAllMsgToHint(List<CenterMessageTO> messages, boolean fromCache) {
        if (messages == null || currentActivity == null) {
            return;
        }
        for (CenterMessageTO message : MessageHelper.filterReadMessages(appContext, messages)) {
            if (MessageBanner.shouldShow(appContext, message)) {
                MessageBanner.showMessage(currentActivity, message);
            }
        }
    }
}
