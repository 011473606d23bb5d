package com.dorrevik.fragment;

import android.content.DialogInterface;

import com.dorrevik.Dorrevik;
import com.dorrevik.util.StatisticsUtil;

/**
 * Negative button of the no-network dialog. It closes the dialog and then ends the game activity.
 */
final class InitFragment$9$3 implements DialogInterface.OnClickListener {
    final InitFragment$9 this$outer;

    InitFragment$9$3(InitFragment$9 this$outer) {
        this.this$outer = this$outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsUtil.onEvent(this.this$outer.this$0.context, "M005");
        dialog.dismiss();
        Dorrevik instance = Dorrevik.getInstance();
        // The SDK instance may be null, and then only the dialog is closed.
        if (instance != null) {
            instance.finishGameActivity();
        }
    }
}
