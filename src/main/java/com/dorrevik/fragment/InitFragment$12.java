package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.AdvTO;
import com.dorrevik.util.LinkOpener;
import com.dorrevik.util.StatisticsUtil;

/**
 * Click handler for the init screen's promotional view. A null adv falls back to a fixed app link.
 */
final class InitFragment$12 implements View.OnClickListener {
    final InitFragment this$0;
    final AdvTO val$adv;

    InitFragment$12(InitFragment this$0, AdvTO val$adv) {
        this.this$0 = this$0;
        this.val$adv = val$adv;
    }

    @Override
    public void onClick(View v) {
        // Without an adv, a fixed event is recorded and the fixed dlapp link is opened.
        if (val$adv == null) {
            StatisticsUtil.onEvent(this.this$0.context, "F001");
            LinkOpener.open(this.this$0.context, "dlapp://com.diguayouxi/");
        } else {
            // The event carries the adv id so clicks can be told apart per adv.
            StatisticsUtil.onEvent(this.this$0.context, "KA",
                    String.valueOf(this.val$adv.getId()));
            LinkOpener.open(this.this$0.context, val$adv.getUrl(), val$adv.getName());
        }

    }
}
