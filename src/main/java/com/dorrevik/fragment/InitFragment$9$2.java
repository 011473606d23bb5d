package com.dorrevik.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.Util;

/**
 * Positive button of the no-network dialog (code 5004). It opens the guide URL from the response.
 */
final class InitFragment$9$2 implements DialogInterface.OnClickListener {
    final InitFragment$9 this$outer;
    final InitInfoTO val$result;

    InitFragment$9$2(InitFragment$9 this$outer, InitInfoTO val$result) {
        this.this$outer = this$outer;
        this.val$result = val$result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsUtil.onEvent(this.this$outer.this$0.context, "M006");
        String noNetworkUrl = val$result.getGuideUrl();
        // An empty or null guide URL shows a toast instead of opening the browser.
        if (!TextUtils.isEmpty(noNetworkUrl)) {
            Util.openBrowser(this.this$outer.this$0.activity, noNetworkUrl);
        } else {
            Toast.makeText(this.this$outer.this$0.context, ResourceIds.StringRes.noUrlMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
