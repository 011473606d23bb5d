package com.dorrevik.widget.gt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.HashMap;

/**
 * The captcha step: a dialog that loads the server's captcha page for a challenge. The page hands
 * the user's answer to the "gtBridge" interface; the server checks it and, when it is right, gives
 * the validate and seccode that go back to the caller as a GtSecondVerifyTO.
 */
public class GeeTestPanel {
    private final Fragment fragment;
    Dialog dialog;
    WebView webView;
    private String challenge;
    private GeeTestListener listener;

    public GeeTestPanel(Fragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void show(Activity activity, String gt, String challenge, boolean success, GeeTestListener listener) {
        this.challenge = challenge;
        this.listener = listener;
        dialog = new Dialog(activity, ResourceIds.Style.dialog_theme);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "gtBridge");
        webView.loadUrl(SdkUrlBuilder.buildGeeTestUrl(gt, challenge, success));
        dialog.setContentView(webView, new ViewGroup.LayoutParams(Util.dip2px(activity, 300), Util.dip2px(activity, 260)));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                close();
            }
        });
        dialog.show();
    }

    private void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (fragment.getActivity() != null) {
            listener.hide();
        }
    }

    /** Sends the page's answer to the server's check. */
    void check(String answer) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("challenge", challenge);
        params.put("answer", answer);
        RequestManager.addRequest(dialog.getContext(), new JsonRequest<GtSecondVerifyTO>(Request.Method.POST,
                SdkUrlBuilder.buildGeeTestValidateUri().toString(), new Response.Listener<GtSecondVerifyTO>() {
            @Override
            public void onResponse(GtSecondVerifyTO response) {
                if (response != null && response.getResultCode() == 2000) {
                    dialog.dismiss();
                    if (fragment.getActivity() != null) {
                        listener.success(response);
                    }
                } else {
                    Util.showToast(dialog.getContext(), response == null || TextUtils.isEmpty(response.getMessage())
                            ? "验证失败，请重试" : response.getMessage());
                    webView.reload();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showToast(dialog.getContext(), "网络异常，验证失败");
                close();
            }
        }, params, GtSecondVerifyTO.class));
    }

    /** What the captcha page calls; its calls come on the page's thread. */
    final class Bridge {
        @JavascriptInterface
        public void submit(final String answer) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    check(answer);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    GeeTestPanel.this.close();
                }
            });
        }
    }
}
