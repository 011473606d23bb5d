package com.quicksdk.apiadapter.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.TradeInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.PayNotifier;
import com.unionpay.uppay.PayActivity;
import com.wepayplugin.nfcstd.WepayActivity;
import com.wepayplugin.nfcstd.WepayPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The game's pay call through the pay page to the pay notifier; the member center and the floating icon. */
public class PayAndMemberCenterTest extends SdkTestCase {
    final List<String> heard = new ArrayList<>();
    Activity game;

    @Before
    public void initAndLogin() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        Util.saveUserTO(game, new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"tk1\"}",
                UserTO.class));
        UserAdapter.currentUser = new UserInfo();
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(TradeInfo tradeInfo) {
                heard.add("paid " + tradeInfo.gameOrderID + " " + tradeInfo.resultData);
            }

            public void onFailed(String cpOrderId, String msg, String trace) {
                heard.add("failed " + cpOrderId + " " + msg);
            }

            public void onCancel() {
                heard.add("cancel");
            }
        });
    }

    RequestQueue sdkQueue, testQueue;

    @After
    public void unpaid() throws Exception {
        WepayActivity.paid = false;
        if (testQueue != null) {
            testQueue.stop();
            queueField().set(null, sdkQueue);
        }
    }

    static Field queueField() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        return queue;
    }

    /** The answers of the outside https hosts (no stand-in serves them) to the SDK's requests, given by the test. */
    Map<String, String> outsideAnswers() throws Exception {
        final Map<String, String> answers = new HashMap<>();
        testQueue = new RequestQueue(new NoCache(), request -> {
            String body = answers.get(request.getUrl());
            if (body == null) {
                throw new VolleyError("no answer for " + request.getUrl());
            }
            return new NetworkResponse(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        testQueue.start();
        sdkQueue = (RequestQueue) queueField().get(null);
        queueField().set(null, testQueue);
        return answers;
    }

    /** The URL a stand-in page sends the WebView on to. */
    static String redirect(String page) throws Exception {
        try (InputStream in = new URL(page).openStream()) {
            Matcher m = Pattern.compile("href='([^']*)'").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** The game's pay call opens the pay page; the returned controller holds the page's screen. */
    ActivityController<SdkActivity> pay(String channelOrderId) {
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        PayAdapter.getInstance().pay(game, "ch-1", channelOrderId, new OrderInfo("cp-1", "Gem", 3),
                new GameRoleInfo("s1", "Server One", "r9", "Hero", "10", "0"));
        Intent page = shadowOf(game).getNextStartedActivity();
        return page == null ? null : Robolectric.buildActivity(SdkActivity.class, page).setup();
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(ResourceIds.Id.webView);
    }

    /** Takes the pay page's step the user makes: the WebView asks whether to load the channel's link. */
    static boolean pickChannel(WebView view, String channel) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = Pattern.compile("href=\"([^\"]*" + channel + "[^\"]*)\"").matcher(
                    new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(m.find());
            return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1));
        }
    }

    /** The plugin screen that the pay screen started for a result (once its request has been answered). */
    static Intent startedForResult(Activity screen, Class<?> plugin) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            started[0] = next == null ? started[0] : next.intent;
            return started[0] != null && started[0].getComponent().getClassName().equals(plugin.getName());
        });
        return started[0];
    }

    /** WeChat pay: the plugin stand-in's answer goes back to the screen, which shows the order result. */
    void payByWechat(SdkActivity screen) throws Exception {
        WebView view = webView(screen);
        assertTrue(pickChannel(view, "wechat.do"));
        Intent plugin = startedForResult(screen, WepayActivity.class);
        assertTrue(plugin.getStringExtra("data").contains("\"money\":\"6.0\""));
        WepayActivity wepay = Robolectric.buildActivity(WepayActivity.class, plugin).setup().get();
        shadowOf(screen).receiveResult(plugin, shadowOf(wepay).getResultCode(), shadowOf(wepay).getResultIntent());
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/order/getResult.do"));
    }

    @Test
    public void payPageResultsReachThePayNotifier() throws Exception {
        ActivityController<SdkActivity> screen = pay("cp-1|ext-1|6.0|r9@@@more");
        String url = shadowOf(webView(screen.get())).getLastLoadedUrl();
        assertTrue(url, url.contains("/pay/page.do") && url.contains("money=6.0") && url.contains("goods_desc=3Gem")
                && url.contains("role_name=Hero") && url.contains("extra=more") && url.contains("oa_at=tk1"));
        payByWechat(screen.get());
        screen.pause().stop().destroy();

        WepayActivity.paid = true;
        screen = pay("cp-1|ext-1|6.0|r9@@@more");
        payByWechat(screen.get());
        screen.pause().stop().destroy();

        pay("cp-1|ext-1|6.0|r9@@@more").pause().stop().destroy();
        assertNull(pay("cp-1|ext-1|6.0|r9"));
        assertEquals("[failed cp-1 支付失败, paid cp-1 100002, cancel, failed cp-1 充值失败]", heard.toString());
    }

    @Test
    public void payBeforeLoginFails() throws Exception {
        UserAdapter.currentUser = null;
        assertNull(pay("cp-1|ext-1|6.0|r9@@@more"));
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed cp-1"));
    }

    /** The stand-in server stands in for UnionPay's cashier host too, as the HTTP proxy. */
    @Test
    public void unionPayAndIpaynowResults() throws Exception {
        ActivityController<SdkActivity> screen = pay("cp-1|ext-1|6.0|r9@@@more");
        WebView view = webView(screen.get());
        assertFalse(pickChannel(view, "unionpay.do"));
        String cashier = redirect("http://" + server.host() + "/pay/page/unionpay.do?seqId=100001");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.host().split(":")[1]);
        try {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, cashier));
            Intent plugin = startedForResult(screen.get(), PayActivity.class);
            assertEquals("tn100001", plugin.getStringExtra("tn"));
            PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
            shadowOf(screen.get()).receiveResult(plugin, shadowOf(unionPay).getResultCode(),
                    shadowOf(unionPay).getResultIntent());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/order/getResult.do?seqId=100001&code=-1"));
        screen.pause().stop().destroy();

        screen = pay("cp-1|ext-1|6.0|r9@@@more");
        view = webView(screen.get());
        String payPage = shadowOf(view).getLastLoadedUrl();
        screen.get().getFragment().onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("respCode", "02"));
        assertEquals(payPage, shadowOf(view).getLastLoadedUrl());
        screen.get().getFragment().onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
        String result = shadowOf(view).getLastLoadedUrl();
        assertTrue(result, result.contains("/order/getResult.do") && result.contains("code=200"));
        screen.pause().stop().destroy();
        assertEquals(2, heard.size());
        assertEquals("failed cp-1 支付失败", heard.get(0));
        assertTrue(heard.get(1).startsWith("paid cp-1"));
    }

    /** Alipay: the wallet is started with the answer of its https host; the gateways' answers are loaded. */
    @Test
    public void alipayRoutesAndTheAgreementResult() throws Exception {
        ActivityController<SdkActivity> screen = pay("cp-1|ext-1|6.0|r9@@@more");
        WebView view = webView(screen.get());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(pickChannel(view, "alipay.do"));
        String alipayPage = "http://" + server.host() + "/pay/page/alipay.do?seqId=100001";
        String h5 = redirect(alipayPage);
        Map<String, String> answers = outsideAnswers();
        answers.put(h5, "https://wallet.example/pay?seqId=100001");
        assertTrue(client.shouldOverrideUrlLoading(view, h5));
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        assertEquals("alipays://platformapi/startapp?appId=20000067&url=https://wallet.example/pay?seqId=100001",
                shadowOf(screen.get()).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://h5.m.taobao.com/r?back=" + URLEncoder.encode(alipayPage, "UTF-8")));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://bad/%zz"));

        answers.put("https://mobilegw.alipay.com/gateway.do?seqId=100001", alipayPage + "&step=2");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mobilegw.alipay.com/gateway.do?seqId=100001"));
        waitFor(() -> (alipayPage + "&step=2").equals(shadowOf(view).getLastLoadedUrl()));
        answers.put("https://mgw.alipay.com/gateway.do?seqId=100001", URLEncoder.encode(alipayPage, "UTF-8") + "%26by%3Dandroid@mail.example");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mgw.alipay.com/gateway.do?seqId=100001"));
        waitFor(() -> (alipayPage + "&by=android@mail.example").equals(shadowOf(view).getLastLoadedUrl()));

        screen.get().sendBroadcast(new Intent("com.dorrevik.action.alipay_agreement_result").putExtra("KEY_DATA", true));
        waitFor(() -> shadowOf(view).getLastLoadedUrl().contains("/order/getResult.do?seqId=100001&code=200"));
        screen.pause().stop().destroy();
        assertEquals("[paid cp-1 100001]", heard.toString());
    }

    /** UnionPay's QR link leads to its cashier; WeChat pay's result step loads the order result; the other result codes. */
    @Test
    public void unionPayQrWechatResultStepAndTheOtherResultCodes() throws Exception {
        ActivityController<SdkActivity> screen = pay("cp-1|ext-1|6.0|r9@@@more");
        WebView view = webView(screen.get());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.host().split(":")[1]);
        try {
            assertTrue(pickChannel(view, "qr.95516.com"));
            waitFor(() -> "http://ewallet.95516.com/s/wl/Cashier.do?seqId=100001".equals(shadowOf(view).getLastLoadedUrl()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://" + server.host() + "/pay/page/wepaySeqId.do?seqId=100001"));
        waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("http://" + server.host()
                + "/order/getResult.do?seqId=100001&code=-1&msg=%E6%94%AF%E4%BB%98%E5%A4%B1%E8%B4%A5"));

        String[][] results = {{"result", "cancel", "about:blank"}, {"result", "error", "code=-1"},
                {"pay_result", "success", "code=200"}, {"pay_result", "cancel", "about:blank"}, {"respCode", "01", "code=-1"}};
        for (String[] result : results) {
            view.loadUrl("about:blank");
            screen.get().getFragment().onActivityResult(result[0].equals("result") ? WepayPlugin.reqCod : 7,
                    Activity.RESULT_OK, new Intent().putExtra(result[0], result[1]));
            assertTrue(result[1], shadowOf(view).getLastLoadedUrl().contains(result[2]));
        }
        screen.pause().stop().destroy();
    }

    /** In test mode the pay page and the order result go to the pay host that the init answer named. */
    @Test
    public void testModeSendsThePayPagesToTheReservedPayHost() throws Exception {
        server.seed().getAsJsonObject("init").add("reserved_server", JsonParser.parseString("{\"enabled\":true,\"host\":\""
                + server.host() + "\",\"pay_host\":\"pay.example\"}"));
        initSdk(game);
        ActivityController<SdkActivity> screen = pay("cp-1|ext-1|6.0|r9@@@more");
        WebView view = webView(screen.get());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://pay.example/pay/page.do?"));
        screen.get().getFragment().onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://pay.example/order/getResult.do?"));
        screen.pause().stop().destroy();
    }

    static View icon(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ImageView ? last : null;
    }

    @Test
    public void memberCenterByFunction102WithItsMenuAndTheFloatingIcon() throws Exception {
        assertTrue(ExtendAdapter.getInstance().isFunctionSupported(102));
        ExtendAdapter.getInstance().callFunction(game, 102);
        SdkActivity center = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView view = webView(center);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/sdk/member/center.do?user_id=10001") && url.contains("oa_at=tk1"));
        center.findViewById(ResourceIds.Id.menuButton).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals(3, items.getChildCount());
        items.getChildAt(1).performClick();
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/sdk/member/center.do?part=gift"));
        assertEquals("礼包", ((TextView) center.findViewById(ResourceIds.Id.titleText)).getText().toString());
        assertFalse(menu.isShowing());

        Dorrevik sdk = Dorrevik.getInstance();
        SdkAdapter.getInstance().init(game);
        sdk.resume(game);
        assertNull(icon(game));
        sdk.showFloatIcon();
        icon(game).performClick();
        assertEquals(90, shadowOf(game).getNextStartedActivity().getIntExtra(SdkActivity.KEY_POSITION, 0));
        sdk.pause();
        assertEquals(View.GONE, icon(game).getVisibility());
        sdk.resume(game);
        assertEquals(View.VISIBLE, icon(game).getVisibility());
        SdkAdapter.getInstance().hideToolbar();
        assertNull(icon(game));
        SdkAdapter.getInstance().showToolbar();
        assertTrue(icon(game) != null);
        sdk.destroy();
        assertNull(icon(game));
    }
}
