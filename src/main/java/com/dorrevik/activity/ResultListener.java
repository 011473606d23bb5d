package com.dorrevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the splash's init result on: to the activity that started the splash for a result, or
 * else by starting the game's activity (CP_ACTIVITY).
 */
public final class ResultListener {
    public static final String KEY_RESULT = "result";
    public static final String KEY_MSG = "msg";

    public static void notifyResult(Context ctx, String result, String msg, String cpActivity) {
        Intent data = new Intent().putExtra(KEY_RESULT, result).putExtra(KEY_MSG, msg);
        if (ctx instanceof Activity && ((Activity) ctx).getCallingActivity() != null) {
            ((Activity) ctx).setResult("1".equals(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (cpActivity != null) {
            data.setClassName(ctx, cpActivity);
            ctx.startActivity(data);
        }
    }
}
