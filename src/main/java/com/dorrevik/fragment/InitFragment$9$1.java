package com.dorrevik.fragment;

import android.content.DialogInterface;

/**
 * OK of the server-message dialog (code 5000): init ends as failed.
 */
final class InitFragment$9$1 implements DialogInterface.OnClickListener {
    final InitFragment$9 this$outer;

    InitFragment$9$1(InitFragment$9 this$outer) {
        this.this$outer = this$outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.this$outer.this$0.onInitFailed("server message");
    }
}
