package com.dorrevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.ChatFragment;
import com.dorrevik.fragment.FragmentLauncher;
import com.dorrevik.fragment.FragmentListener;
import com.dorrevik.fragment.MessageCenterFragment;
import com.dorrevik.fragment.UpgradeFragment;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;

/**
 * Hosts each SDK screen, chosen by the KEY_POSITION extra.
 */
public class SdkActivity extends FragmentActivity implements FragmentListener {
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_CANCELABLE = "KEY_CANCELABLE";
    public static final String KEY_LINK = "KEY_LINK";
    public static final String KEY_THEME = "KEY_THEME";

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceIds.init(getApplicationContext());
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        fragment = createFragment(getIntent());
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** The screen for the intent's KEY_POSITION, or null when there is none. */
    private BaseFragment createFragment(Intent intent) {
        switch (intent.getIntExtra(KEY_POSITION, -1)) {
            case 1:
                return new LoginFragment();
            case com.dorrevik.fragment.SignFragment.POSITION:
                return new com.dorrevik.fragment.SignFragment();
            case 11:
                return new UpgradeFragment();
            case 3:
                return new MessageCenterFragment();
            case 4:
                return new ChatFragment();
            default:
                return null;
        }
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void openUrl(String title, String url, String extra) {
        FragmentLauncher.openUrl(this, url, title);
    }

    @Override
    public void onBack() {
        finish();
    }
}
