package com.dorrevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.db.DatabaseUtil;

/**
 * The SDK's init manager: sends the init request, whose answer InitFragment$9 handles, and tells
 * the splash and the InitListener how init ends.
 */
public final class InitFragment {
    final Context context;
    final Activity activity;
    final Handler handler;
    String dialogTag = "init";
    private final InitListener initListener;
    private Dialog dialog;
    private int attempts = 0;
    private int networkFailures = 0;

    public InitFragment(Activity activity, InitListener initListener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.initListener = initListener;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100028) {
                    onInitFailed("dynamic library failed");
                }
            }
        };
    }

    /** Sends the init request; every request after the first is a retry. */
    public void startInit() {
        if (attempts++ > 0 && initListener != null) {
            initListener.onRetry("retry " + (attempts - 1));
        }
        Dorrevik sdk = Dorrevik.getInstance();
        String url = SdkUrlBuilder.buildInitUri(context, sdk.getMerchantId(), Dorrevik.getAppId(),
                sdk.getServerSeqNum(), sdk.getAppKey()).toString();
        RequestManager.addRequest(context, new JsonRequest<InitInfoTO>(0, url, new InitFragment$9(this),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onNetworkError();
                    }
                }, null, InitInfoTO.class));
    }

    /**
     * A network failure first shows the retry dialog; on the splash, the next one offers the
     * confirm panel (retry, or switch to the backup hosts), then the fail panel, and a failure after
     * the fail panel was skipped ends init.
     */
    private void onNetworkError() {
        networkFailures++;
        if (!(activity instanceof SdkLoadActivity) || networkFailures == 1) {
            new InitFragment$9(this).onResponse(null);
        } else if (((SdkLoadActivity) activity).retryCount > 0) {
            onInitFailed("network error");
        } else if (networkFailures == 2) {
            ((SdkLoadActivity) activity).showConfirmPanel();
        } else {
            ((SdkLoadActivity) activity).showFailPanel();
        }
    }

    /** The reserved hosts are saved and test mode is on: init is sent again to them. */
    void onHostsUpdated() {
        startInit();
    }

    /** Takes a 2000 answer without reserved hosts on through the normal init. */
    void handleInitError(InitInfoTO info) {
        continueInit(info);
    }

    void continueInit(InitInfoTO info) {
        DatabaseUtil.getInstance(context).saveThirdLists(info.getThirdRegistList(), info.getThirdLoginList());
        dismissLoading();
        if (initListener != null) {
            initListener.onSuccess(info.getMsg());
        }
    }

    void onInitFailed(String msg) {
        dismissLoading();
        if (initListener != null) {
            initListener.onFail(msg);
        }
    }

    /** Closes the dialog that init shows, if any. */
    void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    void showDialog(Dialog d, String tag) {
        dismissLoading();
        dialog = d;
        if (!activity.isFinishing()) {
            d.show();
        }
    }
}
