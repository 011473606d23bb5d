package com.dorrevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.data.to.ReservedServerTO;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.dialog.BaseDialog;
import com.dorrevik.dialog.ConfirmDialog;
import com.dorrevik.dialog.MessageDialog;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.file.FileUtil;
import com.dorrevik.util.LinkOpener;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.StorageUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.dorrevik.db.DatabaseUtil;

/**
 * The SDK's init manager: sends the init request, whose answer InitResponseListener handles, and tells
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
        RequestManager.addRequest(context, new JsonRequest<InitInfoTO>(Request.Method.GET, url, new InitResponseListener(),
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
            new InitResponseListener().onResponse(null);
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
            new DynamicLibraryTask(info).execute();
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
            RequestManager.addRequest(context, new JsonRequest<InitVipPrivilegeTO>(Request.Method.GET,
                    SdkUrlBuilder.buildVipPrivilegeUri(context).toString(), new VipPrivilegeListener(vipUpdateTime),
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
        image.setOnClickListener(new UpgradeAdvClickListener(info.getAdv()));
        upgradeDialog.findViewById(ResourceIds.Id.upgradeButton)
                .setOnClickListener(new UpgradeClickListener(upgrade, image, upgradeDialog));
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

    /** Loads the answer's pictures into the cache; ImagesLoadedListener then tells initCallback. */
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
        new ImageLoader(context).loadImages(urls, new ImagesLoadedListener());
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

    void showDialog(Dialog newDialog, String tag) {
        dismissLoading();
        dialog = newDialog;
        if (!activity.isFinishing()) {
            newDialog.show();
        }
    }

    /**
     * Handles the VIP privilege detail response. Data is stored only when the code is 2000.
     */
    final class VipPrivilegeListener implements Response.Listener<InitVipPrivilegeTO> {
        final long updateTime;

        VipPrivilegeListener(long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public void onResponse(InitVipPrivilegeTO response) {
            if (response != null && response.getMsgCode() == 2000L) {
                // 至此，VIP特权详情请求成功，将数据进行保存
                Util.saveObject(context, "dj_key_vip_privilege_info", response.getVipPrivileges());
                // 保存svip特权
                Util.saveObject(context, "dj_key_svip_privilege_info", response.getSvipPrivileges());
                // The update time is saved only after both lists are stored, so a failed response
                // leaves the old time and a later request can try again.
                Util.sharedPreferencesSave("dj_key_vip_privilege_last_update_time", updateTime,
                        context);
            }
        }
    }

    /**
     * Runs once all images have loaded and tells the game that init is complete, if it registered a
     * callback.
     */
    final class ImagesLoadedListener implements ImageLoader.OnAllLoadedListener {
        @Override
        public void onAllLoaded() {
            if (LoginCallbacks.initCallback != null) {
                LoginCallbacks.initCallback.onInitComplete();
            }
        }
    }

    /**
     * Handles the init response by its code: 2000 is success, 5000 shows the server message, 5004
     * shows the no-network choice, and anything else shows a retry dialog.
     */
    final class InitResponseListener implements Response.Listener<InitInfoTO> {
        @Override
        public void onResponse(InitInfoTO response) {
            if (response != null && response.getMsgCode() == 2000L) {
                // 请求成功
                // 刷新gamecenter信息
                ReservedServerTO server = response.getReservedServer();
                // The game center URL, MD5 and size are saved whenever a server block exists, even
                // when it is disabled.
                if (server != null) {
                    Util.sharedPreferencesSave("dj_key_game_center_url", server.getGameCenterUrl(),
                            context);
                    Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_MD5", server.getGameCenterMd5(),
                            context);
                    Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_FILESIZE", server.getGameCenterFileSize(),
                            context);
                }
                // 刷新服务器地址
                if (server != null && server.isEnabled()) {
                    Util.sharedPreferencesSave("RESERVED_HOST", server.getHost(),
                            context);
                    Util.sharedPreferencesSave("RESERVED_PAY_HOST", server.getPayHost(),
                            context);
                    // Test mode is turned on together with the saved reserved hosts, before the
                    // fragment is told the hosts changed.
                    SdkUrlBuilder.setTestMode(true);
                    onHostsUpdated();
                } else {
                    handleInitError(response);
                }

            }
            // 如果是其他code，有服务端返回一些错误信息
            else if (response != null && response.getMsgCode() == 5000L) {
                // The loading view is hidden before each dialog path, so a dialog and the loading view
                // never show together.
                dismissLoading();
                MessageDialog messageDialog = new MessageDialog(
                        activity);
                messageDialog.setCancelable(true);
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.setTitle(context
                        .getString(ResourceIds.StringRes.confirmTitle));

                // An empty server message is replaced by the default text, so the dialog is never
                // blank.
                if (TextUtils.isEmpty(response.getMsg())) {
                    messageDialog.setMessage(context
                            .getString(ResourceIds.StringRes.defaultMessage));
                } else {
                    messageDialog.setMessage(response.getMsg());
                }
                messageDialog.setPositiveButton(context
                        .getString(android.R.string.ok),
                        new ServerMessageOkListener());
                showDialog(messageDialog, dialogTag);
            } else if (response != null && response.getMsgCode() == 5004L) {
                dismissLoading();
                ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setPositiveListener(new NoNetworkGuideListener(response));
                confirmDialog.setNegativeListener(new NoNetworkExitListener());
                confirmDialog.setCanceledOnTouchOutside(false);
                // This dialog cannot be canceled, so the user must pick one of its two buttons.
                confirmDialog.setCancelable(false);
                // Shown with a null tag, unlike the other dialogs, which use the fragment's dialogTag.
                showDialog(confirmDialog, null);
            } else { // 其他错误
                dismissLoading();
                // A null response reaches this branch and is logged as code 0.
                new StringBuilder("result.msg_code = ").append(response != null ? response.getMsgCode() : 0L);
                // 显示错误信息
                MessageDialog messageDialog = new MessageDialog(
                        activity);
                messageDialog.setCancelable(true);
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.setTitle(context
                        .getString(ResourceIds.StringRes.errorTitle));
                messageDialog.setMessage(context
                        .getString(ResourceIds.StringRes.errorMessage));
                messageDialog.setPositiveButton(context
                        .getString(ResourceIds.StringRes.retryButton),
                        180, new RetryListener());
                showDialog(messageDialog, dialogTag);
            }
        }

        /**
         * OK of the server-message dialog (code 5000): init ends as failed.
         */
        final class ServerMessageOkListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onInitFailed("server message");
            }
        }

        /**
         * Positive button of the no-network dialog (code 5004). It opens the guide URL from the response.
         */
        final class NoNetworkGuideListener implements DialogInterface.OnClickListener {
            final InitInfoTO result;

            NoNetworkGuideListener(InitInfoTO result) {
                this.result = result;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsUtil.onEvent(context, "M006");
                String noNetworkUrl = result.getGuideUrl();
                // An empty or null guide URL shows a toast instead of opening the browser.
                if (!TextUtils.isEmpty(noNetworkUrl)) {
                    Util.openBrowser(activity, noNetworkUrl);
                } else {
                    Toast.makeText(context, ResourceIds.StringRes.noUrlMessage,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Negative button of the no-network dialog. It closes the dialog and then ends the game activity.
         */
        final class NoNetworkExitListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsUtil.onEvent(context, "M005");
                dialog.dismiss();
                Dorrevik instance = Dorrevik.getInstance();
                // The SDK instance may be null, and then only the dialog is closed.
                if (instance != null) {
                    instance.finishGameActivity();
                }
            }
        }

        /**
         * Retry of the init error dialog: it sends init again.
         */
        final class RetryListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startInit();
            }
        }
    }

    /**
     * Downloads the dynamic library off the UI thread, then either continues init or reports failure
     * through the fragment's handler.
     */
    final class DynamicLibraryTask extends AsyncTask<Object, Object, Boolean> {
        final InitInfoTO initInfo;

        DynamicLibraryTask(InitInfoTO initInfo) {
            this.initInfo = initInfo;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The library is written into the app's private files directory under a fixed name, so
            // each run overwrites the previous copy.
            String destination = context.getFilesDir() + "/" + "libdcn_dynamic.so";
            new FileDownloader().download(initInfo.getDynamicLibUrl(), destination);
            return isLibraryValid(destination);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null result counts as failure, so unboxing cannot throw here.
            boolean flag = success == null ? false : success;
            if (flag) {
                // URL building is initialized only after the library has been checked, before init
                // continues.
                SdkUrlBuilder.initialize(context);
                continueInit(initInfo);
            } else {
                // Failure is reported as message 100028 to the fragment's handler instead of
                // continuing init.
                Message.obtain(handler, 100028)
                        .sendToTarget();
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Click handler for the init screen's promotional view. A null adv falls back to a fixed app link.
     */
    final class UpgradeAdvClickListener implements View.OnClickListener {
        final AdvTO adv;

        UpgradeAdvClickListener(AdvTO adv) {
            this.adv = adv;
        }

        @Override
        public void onClick(View v) {
            // Without an adv, a fixed event is recorded and the fixed dlapp link is opened.
            if (adv == null) {
                StatisticsUtil.onEvent(context, "F001");
                LinkOpener.open(context, "dlapp://com.diguayouxi/");
            } else {
                // The event carries the adv id so clicks can be told apart per adv.
                StatisticsUtil.onEvent(context, "KA",
                        String.valueOf(adv.getId()));
                LinkOpener.open(context, adv.getUrl(), adv.getName());
            }

        }
    }

    /**
     * Upgrade button handler. It checks storage, free space and network in that order, and stops at
     * the first failing check with a toast.
     */
    final class UpgradeClickListener implements View.OnClickListener {
        final UpgradeTO upgrade;
        final NetworkImageView imageView;
        final BaseDialog upgradeDialog;

        UpgradeClickListener(UpgradeTO upgrade, NetworkImageView imageView,
                BaseDialog upgradeDialog) {
            this.upgrade = upgrade;
            this.imageView = imageView;
            this.upgradeDialog = upgradeDialog;
        }

        @Override
        public void onClick(View v) {
            StatisticsUtil.onEvent(context, "F003");
            // 1.检查sd卡状态
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(context, ResourceIds.StringRes.sdCardUnavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // 2.检查SD卡空间是否足够
            if (!FileUtil
                    .checkFreeSpace(StorageUtil.getStorageDir().getAbsolutePath(),
                            upgrade.getFileSize())) {
                // Too little free space shows the same message as an unmounted card.
                Toast.makeText(context, ResourceIds.StringRes.sdCardUnavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // 3.检查网络是否可用
            if (!Util.checkNet(context)) {
                Toast.makeText(context, ResourceIds.StringRes.networkUnavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // 4.开始下载
            Intent intent = new Intent(activity, SdkActivity.class);
            // Position 11 tells SdkActivity which screen to show for the upgrade download.
            intent.putExtra("KEY_POSITION", 11);
            // A forced upgrade makes the download screen non-cancelable.
            intent.putExtra("KEY_CANCELABLE", !upgrade.isForce());
            intent.putExtra("KEY_DATA", upgrade);
            // Same key and value as the line above, so this put has no further effect.
            intent.putExtra("KEY_DATA", upgrade);
            activity.startActivity(intent);
            // The dialog is dismissed 500 ms later, not at once, so the new activity can come up
            // before it goes.
            imageView.postDelayed(new DismissDialogTask(), 500L);
        }

        /**
         * Closes the upgrade dialog; it is posted with a delay after the download screen starts.
         */
        final class DismissDialogTask implements Runnable {
            @Override
            public void run() {
                upgradeDialog.dismiss();
            }
        }
    }
}
