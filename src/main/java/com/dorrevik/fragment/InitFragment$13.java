package com.dorrevik.fragment;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.dialog.BaseDialog;
import com.dorrevik.file.FileUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.StorageUtil;
import com.dorrevik.util.Util;

/**
 * Upgrade button handler. It checks storage, free space and network in that order, and stops at
 * the first failing check with a toast.
 */
final class InitFragment$13 implements View.OnClickListener {
    final InitFragment this$0;
    final UpgradeTO val$upgrade;
    final NetworkImageView val$imageView;
    final BaseDialog val$dialog;

    InitFragment$13(InitFragment this$0, UpgradeTO val$upgrade, NetworkImageView val$imageView,
            BaseDialog val$dialog) {
        this.this$0 = this$0;
        this.val$upgrade = val$upgrade;
        this.val$imageView = val$imageView;
        this.val$dialog = val$dialog;
    }

    @Override
    public void onClick(View v) {
        StatisticsUtil.onEvent(this.this$0.context, "F003");
        // 1.检查sd卡状态
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this.this$0.context, ResourceIds.StringRes.sdCardUnavailable,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 2.检查SD卡空间是否足够
        if (!FileUtil
                .checkFreeSpace(StorageUtil.getStorageDir().getAbsolutePath(),
                        val$upgrade.getFileSize())) {
            // Too little free space shows the same message as an unmounted card.
            Toast.makeText(this.this$0.context, ResourceIds.StringRes.sdCardUnavailable,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 3.检查网络是否可用
        if (!Util.checkNet(this.this$0.context)) {
            Toast.makeText(this.this$0.context, ResourceIds.StringRes.networkUnavailable,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 4.开始下载
        Intent intent = new Intent(this.this$0.activity, SdkActivity.class);
        // Position 11 tells SdkActivity which screen to show for the upgrade download.
        intent.putExtra("KEY_POSITION", 11);
        // A forced upgrade makes the download screen non-cancelable.
        intent.putExtra("KEY_CANCELABLE", !val$upgrade.isForce());
        intent.putExtra("KEY_DATA", val$upgrade);
        // Same key and value as the line above, so this put has no further effect.
        intent.putExtra("KEY_DATA", val$upgrade);
        this.this$0.activity.startActivity(intent);
        // The dialog is dismissed 500 ms later, not at once, so the new activity can come up
        // before it goes.
        val$imageView.postDelayed(new InitFragment$13$1(this), 500L);
    }
}
