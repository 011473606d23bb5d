package com.dorrevik.fragment;

import android.content.DialogInterface;

import com.dorrevik.data.to.InitInfoTO;

/**
 * OK of the server-message dialog (code 5000): init ends with the server's message.
 */
final class InitFragment$9$1 implements DialogInterface.OnClickListener {
    final InitFragment$9 this$outer;
    final InitInfoTO val$result;

    InitFragment$9$1(InitFragment$9 this$outer, InitInfoTO val$result) {
        this.this$outer = this$outer;
        this.val$result = val$result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.this$outer.this$0.onInitFailed(val$result.getMsg());
    }
}
