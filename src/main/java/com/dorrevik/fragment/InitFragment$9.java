package com.dorrevik.fragment;

import android.text.TextUtils;

import com.android.volley.Response;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.data.to.ReservedServerTO;
import com.dorrevik.dialog.ConfirmDialog;
import com.dorrevik.dialog.MessageDialog;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * Handles the init response by its code: 2000 is success, 5000 shows the server message, 5004
 * shows the no-network choice, and anything else shows a retry dialog.
 */
final class InitFragment$9 implements Response.Listener<InitInfoTO> {
    final InitFragment this$0;

    InitFragment$9(InitFragment this$0) {
        this.this$0 = this$0;
    }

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
                        this.this$0.context);
                Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_MD5", server.getGameCenterMd5(),
                        this.this$0.context);
                Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_FILESIZE", server.getGameCenterFileSize(),
                        this.this$0.context);
            }
            // 刷新服务器地址
            if (server != null && server.isEnabled()) {
                Util.sharedPreferencesSave("RESERVED_HOST", server.getHost(),
                        this.this$0.context);
                Util.sharedPreferencesSave("RESERVED_PAY_HOST", server.getPayHost(),
                        this.this$0.context);
                // Test mode is turned on together with the saved reserved hosts, before the
                // fragment is told the hosts changed.
                SdkUrlBuilder.setTestMode(true);
                this.this$0.onHostsUpdated();
            } else {
                this.this$0.handleInitError(response);
            }

        }
        // 如果是其他code，有服务端返回一些错误信息
        else if (response != null && response.getMsgCode() == 5000L) {
            // The loading view is hidden before each dialog path, so a dialog and the loading view
            // never show together.
            this.this$0.dismissLoading();
            MessageDialog messageDialog = new MessageDialog(
                    this.this$0.activity);
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setTitle(this.this$0.context
                    .getString(ResourceIds.StringRes.confirmTitle));

            // An empty server message is replaced by the default text, so the dialog is never
            // blank.
            if (TextUtils.isEmpty(response.getMsg())) {
                messageDialog.setMessage(this.this$0.context
                        .getString(ResourceIds.StringRes.defaultMessage));
            } else {
                messageDialog.setMessage(response.getMsg());
            }
            messageDialog.setPositiveButton(this.this$0.context
                    .getString(android.R.string.ok),
                    new InitFragment$9$1(this));
            this.this$0.showDialog(messageDialog, this.this$0.dialogTag);
        } else if (response != null && response.getMsgCode() == 5004L) {
            this.this$0.dismissLoading();
            ConfirmDialog confirmDialog = new ConfirmDialog(this.this$0.activity);
            confirmDialog.setPositiveListener(new InitFragment$9$2(this, response));
            confirmDialog.setNegativeListener(new InitFragment$9$3(this));
            confirmDialog.setCanceledOnTouchOutside(false);
            // This dialog cannot be canceled, so the user must pick one of its two buttons.
            confirmDialog.setCancelable(false);
            // Shown with a null tag, unlike the other dialogs, which use the fragment's dialogTag.
            this.this$0.showDialog(confirmDialog, null);
        } else { // 其他错误
            this.this$0.dismissLoading();
            // A null response reaches this branch and is logged as code 0.
            new StringBuilder("result.msg_code = ").append(response != null ? response.getMsgCode() : 0L);
            // 显示错误信息
            MessageDialog messageDialog = new MessageDialog(
                    this.this$0.activity);
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setTitle(this.this$0.context
                    .getString(ResourceIds.StringRes.errorTitle));
            messageDialog.setMessage(this.this$0.context
                    .getString(ResourceIds.StringRes.errorMessage));
            messageDialog.setPositiveButton(this.this$0.context
                    .getString(ResourceIds.StringRes.retryButton),
                    180, new InitFragment$9$4(this));
            this.this$0.showDialog(messageDialog, this.this$0.dialogTag);
        }
    }
}
