package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.util.LinkOpener;
import com.dorrevik.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Opens the SDK's screens from outside them (a banner over the game).
 */
public final class FragmentLauncher {

    /** Opens the message center on the first message type the server gave; nothing when it gave none. */
    public static void open(Context context) {
        List<MsgTypeTo> types = Util.getObject(context, "dj_KEY_MSG_TYPES", new TypeToken<List<MsgTypeTo>>() {}.getType());
        if (types == null || types.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 3)
                .putExtra(MessageCenterFragment.MESSAGE_TYPE_EXTRA,
                        new CenterMessageTO(types.get(0).getTypeCode(), types.get(0).getName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the url in the SDK's link page under the title. */
    public static void openUrl(Context context, String url, String title) {
        LinkOpener.open(context, url, title);
    }
}
