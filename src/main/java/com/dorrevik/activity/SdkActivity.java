package com.dorrevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.ChatFragment;
import com.dorrevik.fragment.FragmentLauncher;
import com.dorrevik.fragment.FragmentListener;
import com.dorrevik.fragment.MessageCenterFragment;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.UpgradeFragment;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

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
        if (getIntent().hasExtra(KEY_THEME)) {
            setTheme(getIntent().getIntExtra(KEY_THEME, 0));
        }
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
            case 2:
            case 10:
                return webPage(intent.hasExtra(KEY_LINK) ? intent.getStringExtra(KEY_LINK) : intent.getStringExtra("_url"),
                        intent.getStringExtra("_title"));
            case 90:
                return webPage(SdkUrlBuilder.buildMemberCenterUrl(Util.getUserTO(this)), getString(ResourceIds.StringRes.memberCenter));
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

    private static BaseFragment webPage(String url, String title) {
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        CommonWebviewFragment page = new CommonWebviewFragment();
        page.setArguments(args);
        return page;
    }

    /** Results of activities that the screen's plugins or the QQ sign-in started (with their own request codes) go to the screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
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

    /** The page hands a link back to the screen that opened it (the Weibo redirect), and closes. */
    public void returnLink(String url) {
        setResult(RESULT_OK, new Intent().putExtra(KEY_LINK, url));
        finish();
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
