package com.dorrevik.fragment;

import android.content.DialogInterface;

/**
 * Retry of the init error dialog: it sends init again.
 */
final class InitFragment$9$4 implements DialogInterface.OnClickListener {
    final InitFragment$9 this$outer;

    InitFragment$9$4(InitFragment$9 this$outer) {
        this.this$outer = this$outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.this$outer.this$0.startInit();
    }
}
