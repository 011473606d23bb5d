package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the WeChat pay plugin's screen (billing, not the real service): no payment is made,
 * so it answers "fail" at once; only test code may set {@link #paid} to have it answer "success".
 */
public class WepayActivity extends Activity {
    /** Test code only: the next payments succeed. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("result", paid ? "success" : "fail"));
        finish();
    }
}
