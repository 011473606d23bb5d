package com.dorrevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.dialog.BaseDialog;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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

    /** Takes a 2000 answer without reserved hosts on through the normal init: the dynamic library first. */
    void handleInitError(InitInfoTO info) {
        if (TextUtils.isEmpty(info.getDynamicLibUrl())) {
            continueInit(info);
        } else {
            new InitFragment$11(this, info).execute();
        }
    }

    boolean isLibraryValid(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Saves the answer's pictures and privileges, offers the upgrade, then preloads the pictures. */
    void continueInit(final InitInfoTO info) {
        DatabaseUtil.getInstance(context).saveThirdLists(info.getThirdRegistList(), info.getThirdLoginList());
        DatabaseUtil.getInstance(context).saveMenuItems(info.getMenuItems());
        DatabaseUtil.getInstance(context).saveAdvs(info.getAdvs());
        Util.sharedPreferencesSave("dj_screen_pic_url", info.getScreenPicUrl(), context);
        Util.sharedPreferencesSave("dj_float_title_pic_url", info.getFloatTitlePicUrl(), context);
        Util.saveObject(context, "dj_KEY_MSG_TYPES", info.getMsgTypes());
        long vipUpdateTime = info.getVipPrivilegeUpdateTime();
        if (vipUpdateTime > Util.getFromSharedPreferences("dj_key_vip_privilege_last_update_time", context, 0L)) {
            RequestManager.addRequest(context, new JsonRequest<InitVipPrivilegeTO>(0,
                    SdkUrlBuilder.buildVipPrivilegeUri(context).toString(), new InitFragment$4(this, vipUpdateTime),
                    null, null, InitVipPrivilegeTO.class));
        }
        UpgradeTO upgrade = info.getUpgrade();
        if (upgrade == null) {
            preloadImages(info);
            return;
        }
        BaseDialog upgradeDialog = new BaseDialog(activity);
        upgradeDialog.setContentView(ResourceIds.Layout.upgradeDialog);
        upgradeDialog.setCancelable(!upgrade.isForce());
        upgradeDialog.setCanceledOnTouchOutside(!upgrade.isForce());
        ((TextView) upgradeDialog.findViewById(ResourceIds.Id.upgradeMessage)).setText(upgrade.getDescription());
        NetworkImageView image = (NetworkImageView) upgradeDialog.findViewById(ResourceIds.Id.upgradeImage);
        image.setDefaultImageResId(ResourceIds.Drawable2.upgradeImage);
        image.setImageUrl(info.getAdv() == null ? null : info.getAdv().getImageUrl(),
                RequestManager.getImageLoader(context));
        image.setOnClickListener(new InitFragment$12(this, info.getAdv()));
        upgradeDialog.findViewById(ResourceIds.Id.upgradeButton)
                .setOnClickListener(new InitFragment$13(this, upgrade, image, upgradeDialog));
        // A forced upgrade holds init; any other goes on once the dialog closes.
        if (!upgrade.isForce()) {
            upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    preloadImages(info);
                }
            });
        }
        showDialog(upgradeDialog, dialogTag);
    }

    /** Loads the answer's pictures into the cache; InitFragment$6 then tells initCallback. */
    private void preloadImages(final InitInfoTO info) {
        LoginCallbacks.initCallback = new LoginCallbacks.InitCallback() {
            @Override
            public void onInitComplete() {
                onInitSucceeded(info);
            }
        };
        List<String> urls = new ArrayList<String>();
        for (String url : new String[] {info.getScreenPicUrl(), info.getFloatTitlePicUrl()}) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        new ImageLoader(context).loadImages(urls, new InitFragment$6(this));
    }

    /** Init has succeeded: the splash hears it. */
    void onInitSucceeded(InitInfoTO info) {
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
