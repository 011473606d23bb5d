package com.dorrevik.fragment;

/**
 * Closes the upgrade dialog; it is posted with a delay after the download screen starts.
 */
final class InitFragment$13$1 implements Runnable {
    final InitFragment$13 this$inner;

    InitFragment$13$1(InitFragment$13 this$inner) {
        this.this$inner = this$inner;
    }

    @Override
    public void run() {
        this$inner.val$dialog.dismiss();
    }
}
