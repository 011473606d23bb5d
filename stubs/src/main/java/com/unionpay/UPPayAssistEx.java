package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment control's entry (billing, not the real service): it starts the
 * given pay activity for a result with the order's tn; the result comes back in "pay_result".
 */
public final class UPPayAssistEx {
    /** The request code the pay activity's result comes back with. */
    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_CODE);
    }
}
