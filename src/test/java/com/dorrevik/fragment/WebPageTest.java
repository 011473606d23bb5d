package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.dialog.RestartGameDialog;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;
import com.quicksdk.notifier.LogoutNotifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The web page screen (SdkActivity position 10), its JavaScript objects and logout from the page. */
public class WebPageTest extends SdkTestCase {
    SdkActivity page;
    WebView view;
    ShadowWebView web;

    @Before
    public void openLinkPage() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrevik.getInstance(game, "501", "1001", "1", "demo-app-key", null);
        Util.saveUserTO(game, new Gson().fromJson("{\"user_id\":10001,\"token\":\"tk1\"}", UserTO.class));
        page = Robolectric.buildActivity(SdkActivity.class, new Intent(game, SdkActivity.class)
                .putExtra(SdkActivity.KEY_POSITION, 10).putExtra(SdkActivity.KEY_LINK, "http://" + server.host() + "/sdk/member/center.do?x=1")
                .putExtra("_title", "Link")).setup().get();
        view = (WebView) page.findViewById(ResourceIds.Id.webView);
        web = shadowOf(view);
    }

    String title() {
        return ((TextView) page.findViewById(ResourceIds.Id.titleText)).getText().toString();
    }

    @Test
    public void linkPage() throws Exception {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/sdk/member/center.do?x=1&oa_at=tk1&oa_appid=1001&_f=sdk&nfc=1"));
        assertTrue(web.getLastAdditionalHttpHeaders().get("HEAD").contains("\"app_id\":\"1001\""));
        String agent = view.getSettings().getUserAgentString();
        assertTrue(agent, agent.endsWith(" dorrevik_sdk(4.5.3)") && !agent.contains("Mozilla/5.0"));
        assertEquals("Link", title());
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onReceivedTitle(view, "Center");
        assertEquals("Center", title());
        ProgressBar progress = (ProgressBar) page.findViewById(ResourceIds.Id.progressBar);
        chrome.onProgressChanged(view, 40);
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());

        view.loadUrl("http://" + server.host() + "/sdk/member/center.do?part=gift");
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        view.loadUrl("http://" + server.host() + "/order/getResult.do?seqId=1&code=-1");
        web.setCanGoBack(true);
        assertFalse(page.getFragment().tryGoBack());

        web.getDownloadListener().onDownloadStart("http://example.invalid/a.apk", "", "", "", 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        final Uri[][] picked = new Uri[1][];
        chrome.onShowFileChooser(view, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
        assertEquals("file:///sdcard/a.txt", picked[0][0].toString());

        page.sendBroadcast(new Intent("com.dorrevik.action.alipay_agreement_result").putExtra("KEY_DATA", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:agreementFail();", web.getLastLoadedUrl());

        page.onConfigurationChanged(new Configuration());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT,
                ((FrameLayout.LayoutParams) page.findViewById(ResourceIds.Id.webContainer).getLayoutParams()).height);
    }

    @Test
    public void pageBridgesAndLogout() throws Exception {
        CommonWebviewFragment.PayBridge android = (CommonWebviewFragment.PayBridge) web.getJavascriptInterface("android");
        android.showTip("wait", 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        android.hideTip(0);
        assertFalse(loading.isShowing());
        web.setCanGoBack(true);
        Thread bridgeThread = new Thread(android::goBack);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("the page's goBack leaves the WebView to the main thread", 0, web.getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        android.onResult("{\"action\":\"pay\"}");
        assertNull(RestartGameDialog.getCurrentDialog());
        android.onResult("{\"action\":\"restart_game\"}");
        assertTrue(RestartGameDialog.getCurrentDialog().isShowing());

        CommonWebviewBridge androidtojs = (CommonWebviewBridge) web.getJavascriptInterface("androidtojs");
        androidtojs.setTitle("Mine");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mine", title());

        final List<String> heard = new ArrayList<>();
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() {
                heard.add("logout");
            }

            public void onFailed(String msg, String trace) {
                heard.add("logout failed");
            }
        });
        Dorrevik.getInstance().setLogoutListener(UserAdapter.getInstance());
        androidtojs.logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        waitFor(() -> !heard.isEmpty());
    }
}
