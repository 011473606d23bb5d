/*
 * Hosts a WebView for SDK payment and account pages and turns certain payment navigations into
 * native payment flows. onCreateView inflates the layout once, appends user and SDK query
 * parameters in buildUrl, then setupWebView configures the view and loads the URL with a JSON
 * "HEAD" header. shouldOverrideUrlLoading sends matching gateway URLs to one of four Volley-backed
 * methods, each guarded by its own pending flag, which open the Alipay app, the UnionPay or WeChat
 * plugin, or load the response in the page. Plugin results come back through onActivityResult or a
 * broadcast, and notifyPayResult loads an order-result page for the last parsed seqId. Two
 * JavaScript bridges let the page show or hide loading, close the panel or go back.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.file.FileUtil;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.RestartGameDialog;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ScreenUtil;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.device.SdkVersion;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.widget.MenuPopupWindow;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.wepayplugin.nfcstd.WepayPlugin;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonWebviewFragment extends BaseFragment implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Result codes passed to SdkUrlBuilder.buildOrderResultUrl; PAY_CANCEL_CODE is filtered out in
   * notifyPayResult, so a cancel never reaches the result page.
   */
  private static final int PAY_SUCCESS_CODE = 200;
  private static final int PAY_FAIL_CODE = -1;
  private static final int PAY_CANCEL_CODE = -2;
  private static final String PAY_SUCCESS_MSG = "支付成功";
  public static final String PAY_CANCEL_MSG = "支付取消";
  private static final String PAY_FAIL_MSG = "支付失败";
  private static final String RESP_CODE_SUCCESS = "00";
  /**
   * Compared with the low 16 bits of the request code in onActivityResult; 13520 fits in 16 bits,
   * so the masking keeps it intact.
   */
  private static final int FILE_CHOOSER_REQUEST = 13520;

  /**
   * Starts as the "_url" argument, is replaced by buildUrl's result, and later by the URL of a
   * selected menu item.
   */
  private String url;
  private boolean loaded = false;
  private boolean hasMenu = false;
  private View rootView;

  private View titleBar;

  String title, subtitle;
  WebView webView;
  private View closeBar;
  private CheckBox agreeCheckBox;
  private ImageView agreeImage;
  ProgressBar progressBar;
  private View menuButton;
  List<FloatMenuItemTO> menuItems;
  MenuPopupWindow menuPopup;
  private TextView titleView;
  /**
   * Callback from the older single-Uri chooser hooks; onActivityResult answers it before
   * uploadMessageArray and clears it after use.
   */
  ValueCallback<Uri> uploadMessage;
  /**
   * Callback from onShowFileChooser; answered and cleared in onActivityResult only when
   * uploadMessage is null.
   */
  ValueCallback<Uri[]> uploadMessageArray;


  /**
   * True from the moment clearHistoryTask is posted until it runs; while true, onPageFinished
   * skips order-result handling. A menu selection also sets it, after cancelling any pending
   * clear.
   */
  boolean historyPending = false;
  /**
   * Set by tryGoBack so the onPageFinished that follows a back navigation does not treat a
   * revisited order-result page as new; every onPageFinished resets it.
   */
  boolean goingBack = false;
  /**
   * Created in initHandler during the first onCreateView; logout, the bridges, fetchInBackground
   * and the checkbox listener all post through it, so they need the view to have been created.
   */
  Handler handler = null;

  /**
   * Appended to the WebView user agent; with "4.5.3" it yields " dorrevik_sdk(4.5.3)".
   */
  private static final String USER_AGENT_FORMAT = " dorrevik_sdk(%s)";
  /**
   * Working buffer that appendQuery grows while buildUrl runs.
   */
  private String currentUrl = null;


  /**
   * Posted to the WebView rather than run inline, so the history clear happens after the current
   * onPageFinished returns; this empties the back stack, so Back cannot return into the payment
   * pages after the result page.
   */
  Runnable clearHistoryTask = new Runnable() {

    @Override
    public void run() {
      webView.clearHistory();
      historyPending = false;
    }
  };

  /**
   * Each flag blocks a second request on its channel while one is in flight; the Volley success
   * and error listeners clear it.
   */
  private boolean urlRequestPending = false;

  private boolean unionPayPending = false;
  private boolean wechatPayPending = false;
  boolean sequenceRequestPending = false;
  private boolean alipayPending = false;
  /**
   * Read only once, in initButtons, to decide whether the close bar is shown.
   */
  private boolean showAgreement = false;

  /**
   * Registered in onCreate and unregistered in onDestroy. A true "KEY_DATA" extra reports success
   * through notifyPayResult; anything else, including a missing extra, calls the page's
   * agreementFail() JavaScript function.
   */
  private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean payResult = intent.getBooleanExtra("KEY_DATA", false);
      if (payResult) {
        notifyPayResult(PAY_SUCCESS_CODE, PAY_SUCCESS_MSG);
      } else {
        webView.loadUrl("javascript:agreementFail();");
      }

    }
  };
  private WebView getWebView() {
    return webView;
  }

  /**
   * Initialised once per fragment instance in onCreate, against the current activity.
   */
  IpaynowPlugin ipaynowPlugin = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must stay paired with the unregisterReceiver in onDestroy, or the receiver would leak past
    // the fragment.
    hostContext.registerReceiver(payResultReceiver, new IntentFilter("com.dorrevik.action.alipay_agreement_result"));

    if(ipaynowPlugin == null){
      ipaynowPlugin = IpaynowPlugin.getInstance().init(getActivity());
    }
  }

  @Override
  public void onDestroy() {
      hostContext.unregisterReceiver(payResultReceiver);
      // Reports the URL shown when the page closes; null when the WebView was never built.
      Dorrevik.getInstance().onPayPageClosed(webView == null ? null : webView.getUrl());
      super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle args = getArguments();

    // The layout and WebView are built only on the first call, so recreating the view keeps the
    // same page, history and pending state.
    if (rootView == null) {
      url = args.getString("_url");
      title = args.getString("_title");
      hasMenu = args.getBoolean("_has_menu", false);
      rootView = LayoutInflater.from(getActivity()).inflate(
          ResourceIds.Layout.commonWebview, null);
      // 消费点击事件
      rootView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
      });
      // Menu entries are loaded once here and handed to each MenuPopupWindow opened from the menu
      // button.
      menuItems = DatabaseUtil.getInstance(hostContext).getMenuItems(4);
      loaded = false;
      // The order matters: the URL must be built and the handler must exist before setupWebView,
      // because configureWebView loads the URL immediately.
      url = buildUrl(url);
      initHandler();
      setupWebView();
    }
    ScreenUtil.adjust(getActivity());
    // A reused rootView may still be attached to its old container; a View can have only one
    // parent, so it is detached before being returned.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  /**
   * 初始化Webview相关设置
   */
  private void setupWebView() {
    webView = (WebView) rootView.findViewById(ResourceIds.Id.webView);
    initButtons();
    configureWebView();
  }

  /**
   * 初始化按钮相关设置
   */
  private void initButtons() {
    titleBar = rootView.findViewById(ResourceIds.Id.titleBar);
    new ImageLoader(hostContext);
    // Uses a title-bar image whose URL is read from shared preferences; when no drawable comes
    // back, the layout's own background stays.
    Drawable drawable = ImageLoader.getDrawable(Util.getFromSharedPreferences(
            "dj_float_title_pic_url", hostContext, null));
    if (drawable != null) {
      titleBar.setBackgroundDrawable(drawable);
    }
    progressBar = (ProgressBar) rootView.findViewById(ResourceIds.Id.progressBar);
    menuButton = rootView.findViewById(ResourceIds.Id.menuButton);
    menuButton.setOnClickListener(this);
    titleView = (TextView) rootView.findViewById(ResourceIds.Id.titleText);
    titleView.setOnClickListener(this);

    titleView.setText(title);

    closeBar = rootView.findViewById(ResourceIds.Id.closeBar);
    closeBar.setOnClickListener(this);
    agreeCheckBox = (CheckBox) rootView.findViewById(ResourceIds.Id.agreeCheckBox);
    // The close bar is shown only when enableAgreement was called before the first view creation
    // and the screen is in landscape.
    boolean isVertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    if (showAgreement && !isVertical) {
      closeBar.setVisibility(View.VISIBLE);
    } else {
      closeBar.setVisibility(View.GONE);
    }
    agreeCheckBox.setChecked(false);
    // Changes made by the user or by the close bar reach CheckedChangeListener, which notifies
    // parentListener after a delay.
    agreeCheckBox.setOnCheckedChangeListener(new CheckedChangeListener());
    menuButton.setVisibility(View.VISIBLE);
    agreeImage = (ImageView) rootView.findViewById(ResourceIds.Id.agreeImage);
    agreeImage.setOnClickListener(this);
  }

  /**
   * Firing the change goes through CheckedChangeListener, so the parent is told about the
   * unchecked state too.
   */
  public final void uncheckAgreement() {
    agreeCheckBox.setChecked(false);
  }

  /**
   * Only sets a flag that initButtons reads, so it must be called before the view is first created
   * to have an effect.
   */
  public final void enableAgreement() {
    showAgreement = true;
  }

  /**
   * 初始化Webview相关设置
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void configureWebView() {
    // Software rendering is used when the SDK is configured for it, and always on API level 19;
    // hardware rendering is used otherwise.
    if (Dorrevik.getInstance().isWebLayerSoftware
            || Build.VERSION.SDK_INT == 19) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    } else {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    WebSettings webSettings = webView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setJavaScriptEnabled(true);
    if (SdkVersion.isSdk21OrLater()) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // Drops the "Mozilla/5.0" token and appends the SDK tag, e.g. "Mozilla/5.0 (Linux; Android 9)
    // ..." becomes " (Linux; Android 9) ... dorrevik_sdk(4.5.3)".
    String userAgent = webSettings.getUserAgentString().replace("Mozilla/5.0",
            "").concat(String.format(USER_AGENT_FORMAT, "4.5.3"));
    webSettings.setUserAgentString(userAgent);
    // With a network the page is always fetched fresh; offline, any cached copy is used.
    if (Util.checkNet(hostContext)) {
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // The page reaches PayBridge's @JavascriptInterface methods as the JavaScript object
    // "android".
    webView.addJavascriptInterface(new PayBridge(this), "android");
    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(String url, String userAgent,
              String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in the WebView; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
      }
    });

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onReceivedError(WebView view, int errorCode,
                                  String description, String failingUrl) {
        // Only a failure of the main page hides the WebView; failed sub-resources, whose URL
        // differs from the page URL, leave it visible.
        if (failingUrl.equals(view.getUrl())) {
          view.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The decoded URL is used for the path checks, while the raw URL is used for the prefix
        // checks and is the one requested; if decoding throws, the raw URL is used for both.
        String startAlipay = null;
        try {
          startAlipay = URLDecoder
                  .decode(url, "UTF-8");
        } catch (Exception e) {
          e.printStackTrace();
          startAlipay = url;
        }
        // An empty URL is swallowed: the cache and view are cleared and true stops the WebView
        // from loading it.
        if (TextUtils.isEmpty(startAlipay)) {
          webView.clearCache(true);
          view.clearView();
          return true;
        } else {
          if (!startAlipay.contains("/pay/page/alipay.do") && !TextUtils.isEmpty(url)
                  && url.startsWith("https://h5.m.taobao.com")) {
            return startAlipay(hostContext, url);
          } else if (!startAlipay.contains("/pay/page/unionpay.do") && !TextUtils.isEmpty(url)
                  && url.startsWith("https://mobilegw.alipay.com")) {
            return handleWebUrl(hostContext, view, url);
          } else if (!TextUtils.isEmpty(url)
                  && url.startsWith("https://mgw.alipay.com")) {
            return handleWebUrl(hostContext, view, url);
          } else if (!startAlipay.contains("/pay/page/unionpay.do") && !TextUtils.isEmpty(url)
                  && url.startsWith("http://qr.95516.com")) {
            return handleWebUrl(hostContext, view, url);
          } else if (!TextUtils.isEmpty(url)
                  && url.contains("/Cashier.do") && url.startsWith("http://ewallet.95516.com")) {
            return startUnionPay(hostContext, view, url);
          } else if (!TextUtils.isEmpty(url) && url.contains("/pay/page/wechat.do")) { //微信支付
            return startWechatPay(getActivity(), url);
          } else if (!TextUtils.isEmpty(url) && url.contains("wepaySeqId.do")) {// 微信支付结果
            return requestPage(hostContext, url);
          } else if (url.startsWith("weiboconnect")) { // the Weibo redirect goes back to the login screen
            ((SdkActivity) getActivity()).returnLink(url);
            return true;
          } else {
            return false;
          }
        }

      }

      @Override
      public void onPageFinished(WebView view, final String url) {
        if (getActivity() != null) {
          // Reapplied after every page load so the soft keyboard pans the window instead of
          // resizing it.
          getActivity().getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (!TextUtils.isEmpty(view.getTitle())) {
          title = view.getTitle();
          titleView.setText(title);
        }

        // Runs for the first forward arrival at an order-result page: history is cleared once and
        // seqId is taken from its query.
        if (!goingBack && !historyPending && isOrderResultUrl(url)) {
          historyPending = true;
          // Removing before posting leaves at most one pending clear.
          webView.removeCallbacks(clearHistoryTask);
          webView.post(clearHistoryTask);
          parseSeqId(url);
        }
        goingBack = false;
        super.onPageFinished(view, url);
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is hidden at 100% and visible with the current value below that.
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(newProgress);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        setTitle(title);
      }

      // These three overloads have no @Override; they match the file-chooser callbacks that older
      // WebView versions call by signature. Each one stores the single-Uri callback and opens the
      // shared chooser.
      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        CommonWebviewFragment.this.openFileChooser();
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                  String acceptType) {
        uploadMessage = uploadMsg;
        CommonWebviewFragment.this.openFileChooser();
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                  String capture) {
        uploadMessage = uploadMsg;
        CommonWebviewFragment.this.openFileChooser();
      }

      // Returning true tells the WebView that filePathCallback will be answered, which
      // onActivityResult does, with null on cancel.
      @Override
      public boolean onShowFileChooser(WebView webView,
                                       ValueCallback<Uri[]> filePathCallback,
                                       FileChooserParams fileChooserParams) {
        uploadMessageArray = filePathCallback;
        CommonWebviewFragment.this.openFileChooser();
        return alwaysTrue();
      }
    });

    webView.addJavascriptInterface(new CommonWebviewBridge(this), "androidtojs");
    // The first load carries the JSON parameters from buildHeaders; later loads through
    // loadUrl(String) carry no extra header.
    webView.loadUrl(url, buildHeaders(url));
  }

  final String buildUrl(String uri) {
    currentUrl = uri;
    if (!TextUtils.isEmpty(currentUrl)) {
      UserTO user = Util.getUserTO(hostContext);
      if (user != null) {
        appendQuery("oa_at", user.getToken());
        appendQuery("oa_appid", Dorrevik.getAppId());
      }
      appendQuery("_f", "sdk");
      appendQuery("nfc", SdkUrlBuilder.getNetworkFlags(hostContext) + "");
    }
    return currentUrl;
  }

  /**
   * Serialises the parameters for the URL with Gson and sends them as the single header "HEAD".
   */
  final HashMap<String, String> buildHeaders(final String uri) {
    HashMap<String, String> headers = new HashMap<String, String>();
    Object params = SdkUrlBuilder.buildWebParams(hostContext, uri);
    Gson gson = new Gson();
    String webParams = gson.toJson(params);
    headers.put("HEAD", webParams);
    return headers;
  }

  /**
   * 添加 url 的 query 部分参数
   */
  private void appendQuery(String paramName, String paramValue) {
    String param = paramName + "=" + paramValue;
    if (!currentUrl.contains(param)) {
      if (currentUrl.contains("?")) {
        currentUrl += "&";
      } else {
        currentUrl += "?";
      }
      currentUrl += param;
    }
  }


  private static boolean alwaysTrue(){
    return true;
  }

  /**
   * Uses the activity's main looper when attached; otherwise falls back to the calling thread's
   * looper, which is the UI thread when called from onCreateView.
   */
  private void initHandler() {
    if (getActivity() != null) {
      handler = new Handler(getActivity().getMainLooper());
    } else {
      handler = new Handler(Looper.myLooper());
    }
  }

  /**
   * The null check lets the page, a bridge or a menu selection set the title even before
   * initButtons has run.
   */
  public final void setTitle(String title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  /**
   * 打开支付宝钱包
   */
  private synchronized boolean startAlipay(Context context, final String url) {
    if (alipayPending) {
      hideLoading();
    } else if (!Util.checkNet(context)) {
      hideLoading();
    } else {
      alipayPending = true;
      final StringRequest strReq = new StringRequest(
              url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          try {
            final String alipayurl = response;
            // seqId comes from the intercepted URL so that the later payment result can be
            // reported against it.
            parseSeqId(url);
            hideLoading();
            String params = "alipays://platformapi/startapp?appId=20000067&url=";
            // The response body is appended unencoded to the alipays scheme URI and opened as a
            // VIEW intent.
            Uri uri = Uri.parse(params.concat(alipayurl));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            alipayPending = false;
          }
        }
      }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
          hideLoading();
          alipayPending = false;
        }
      });
      RequestManager.addRequest(hostContext, strReq);
    }
    return true;
  }

  /**
   * 解析URL并跳转到对应页面
   */
  private synchronized boolean handleWebUrl(Context context, final WebView view, final String url) {
    // An empty response returns early, but the finally block still clears urlRequestPending. A
    // response without a fixed marker string is loaded as a page; one containing it records seqId
    // and is decoded and loaded through fetchInBackground.
    if (urlRequestPending) {
      hideLoading();
    } else if (!Util.checkNet(context)) {
      hideLoading();
    } else {
      urlRequestPending = true;
      final StringRequest strReq = new StringRequest(
              url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          try {
            hideLoading();
            final String alipayurl = response;
            if (TextUtils.isEmpty(alipayurl)) {
              return;
            }
            if (!alipayurl.contains("android@mail.example")) {
              view.loadUrl(alipayurl);
            } else {
              parseSeqId(url);
              fetchInBackground(alipayurl);
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            urlRequestPending = false;
          }
        }
      }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
          hideLoading();
          urlRequestPending = false;
        }
      });
      RequestManager.addRequest(hostContext, strReq);
    }
    return true;
  }

  /**
   * 解析URL并跳转到对应页面
   */
  final synchronized boolean startUnionPay(Context context, final WebView view, final String url) {
    if (unionPayPending) {
      hideLoading();
    } else if (!Util.checkNet(context)) {
      hideLoading();
    } else {
      unionPayPending = true;
      final StringRequest strReq = new StringRequest(
              url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          try {
            hideLoading();
            final String alipayurl = response;
            if (TextUtils.isEmpty(alipayurl)) {
              return;
            }
            if (alipayurl.contains("http://")) {
              view.loadUrl(alipayurl);
            } else {
              parseSeqId(url);
              UPPayAssistEx.startPayByJAR(getActivity(),
                      PayActivity.class, null, null, alipayurl, "00");
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            unionPayPending = false;
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          hideLoading();
          unionPayPending = false;
        }
      });
      RequestManager.addRequest(hostContext, strReq);
    }
    return true;
  }

  /**
   * 打开微信钱包
   */
  final synchronized boolean startWechatPay(Context context, final String url) {
    if (wechatPayPending){
      hideLoading();
    }else if (!Util.checkNet(context)) {
      hideLoading();
    } else {
      wechatPayPending = true;
      final StringRequest strReq = new StringRequest(
              url, new Response.Listener<String>() {

        @SuppressWarnings("deprecation")
        @Override
        public void onResponse(String response) {
          try {
            hideLoading();
            final String wechatpayurl = response;
            if (TextUtils.isEmpty(wechatpayurl)) {
              return;
            }
            String wepay;
            try {
              wepay = URLDecoder.decode(wechatpayurl);
              JSONObject json = new JSONObject(wepay);
              parseSeqId(url);
              WepayPlugin.getInstance().genWepayPayRequestJar(getActivity(), json.toString(), true);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            wechatPayPending = false;
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          hideLoading();
          wechatPayPending = false;
        }
      });
      RequestManager.addRequest(hostContext, strReq);
    }
    return true;
  }

  /**
   * 服务端发起查询序列
   */
  final synchronized boolean requestPage(Context context, final String url) {
    if (sequenceRequestPending) {
      hideLoading();
    } else if (!Util.checkNet(context)) {
      hideLoading();
    } else {
      sequenceRequestPending = true;
      final StringRequest strReq = new StringRequest(
              url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          try {
            hideLoading();
            final String seqReqUrl = response;
            if (TextUtils.isEmpty(seqReqUrl)) {
              return;
            }
            if (seqReqUrl.contains("http://")) {
              parseSeqId(url);
              fetchInBackground(seqReqUrl);
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            sequenceRequestPending = false;
          }
        }
      }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
          hideLoading();
          sequenceRequestPending = false;
        }
      });
      RequestManager.addRequest(hostContext, strReq);
    }
    return true;
  }

  /**
   * Decodes on a new thread and posts the load to handler, because WebView methods must run on the
   * UI thread. hideLoading runs at once, before the thread finishes.
   */
  private void fetchInBackground(final String url) {
    Thread thread = new Thread(new Runnable() {

      @SuppressWarnings("deprecation")
      @Override
      public void run() {
        try {
          final String realUrl = URLDecoder.decode(url);
          handler.post(new Runnable() {

            @Override
            public void run() {
              webView.loadUrl(realUrl);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    thread.start();
    hideLoading();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.Id.agreeImage) {
      if (agreeCheckBox.isChecked()) {
        agreeImage.setImageResource(ResourceIds.Drawable2.agreeUnchecked);
        if (parentListener != null) {
          Activity activity = getActivity();
          activity.finish();
          activity.overridePendingTransition(0,
                  ResourceIds.Anim.exit);
          try {
            // The listener is detached while the box is unchecked, so CheckedChangeListener does
            // not post its delayed callback; the parent is told directly instead.
            agreeCheckBox.setOnCheckedChangeListener(null);
            agreeCheckBox.setChecked(false);
            agreeCheckBox.setOnCheckedChangeListener(new CheckedChangeListener());
            parentListener.onCheckChanged(false);
            parentListener.reset();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          finishFragment();
        }
      } else {
        if (parentListener != null) {

          if (!parentListener.close()) {
            Activity activity = getActivity();
            activity.finish();
            activity.overridePendingTransition(0,
                    ResourceIds.Anim.exit);
          }
        } else {
          if (!tryGoBack()) {
            finishFragment();
          }
        }
      }
    } else if (id == ResourceIds.Id.menuButton) {
      if (!Util.isFastDoubleClick()) {
        StatisticsUtil.onEvent(hostContext, "B005");
        menuPopup = new MenuPopupWindow(hostContext, webView, menuItems);
        menuPopup.setOnCloseListener(new MenuPopupWindow.OnCloseListener() {

          @Override
          public void onClose() {
            menuPopup.dismiss();
          }
        });
        menuPopup.setOnCheckedChangeListener(this);
        int topOffset = Util.dip2px(hostContext, 50);
        if (parentListener != null && !parentListener.isFullScreen()) {
          // Aligns the popup's right side with the right edge of a windowed panel. With panelLeft
          // 0, panelWidth 1080 and a density of 3, 185dp is 555px, so xOffset is 525.
          int xOffset = parentListener.getPanelLeft()
                  + parentListener.getPanelWidth()
                  - Util.dip2px(getHostActivity(),
                  185);
          menuPopup.showAtLocation(titleBar, Gravity.LEFT | Gravity.TOP, xOffset, topOffset);
        } else {
          menuPopup.showAtLocation(titleBar, Gravity.RIGHT | Gravity.TOP, 0,
                  topOffset);
        }
        // 弹出菜单时背景变暗
        MenuPopupWindow popup = menuPopup;
        // The dim is applied through the popup's root window parameters, which exist only after
        // showAtLocation, so this must follow it; the root view of 0.6 dims the screen behind the
        // popup.
        View popupRoot = popup.getContentView().getRootView();
        WindowManager windowManager = (WindowManager) popup.getContentView().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popupRoot.getLayoutParams();
        lp.dimAmount = 0.6f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowManager.updateViewLayout(popupRoot, lp);
      }
    } else if (id == ResourceIds.Id.closeBar) {
      if (!Util.isFastDoubleClick()) {
        // Toggling the box runs CheckedChangeListener, just as a direct tap on it does.
        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked && buttonView instanceof RadioButton) {
      FloatMenuItemTO item = (FloatMenuItemTO) buttonView.getTag();
      historyPending = true;
      webView.removeCallbacks(clearHistoryTask);
      this.url = item.getUrl();
      webView.loadUrl(this.url);
      this.setTitle(item.getTitle());
    }
  }

  /**
   * 网页可后退且当前不是订单结果页时后退
   */
  @Override
  public final boolean tryGoBack() {
    if (webView != null && webView.canGoBack()) {
      boolean result = true;
      String currentUrl = webView.getUrl();
      if(!TextUtils.isEmpty(currentUrl)){
        if(currentUrl.contains("/order/getResult.do")){
          result = false;
        }
      }
      if(result){
        goingBack = true;
        webView.goBack();
      }
      return result;
    }
    return false;
  }

  public final void logout() {
    // Waits one second, then closes the fragment and logs the user out through the SDK singleton.
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        finishFragment();
        Dorrevik dorrevik = Dorrevik.getInstance();
        if (dorrevik != null) {
          dorrevik.logout(hostContext);
        }
      }
    }, 1000);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 微信支付完成后通知
    int preCondition = requestCode & 0xffff;
    if (preCondition == WepayPlugin.reqCod) {
      if (data != null) {
        // Maps the plugin's "result" extra to a code; "error" is reported as a failure, and an
        // unknown value reports nothing.
        String extra = data.getExtras().getString("result");
        if ("success".equals(extra)) {
          notifyPayResult(PAY_SUCCESS_CODE, PAY_SUCCESS_MSG);

        } else if ("cancel".equals(extra)) {
          notifyPayResult(PAY_CANCEL_CODE, PAY_CANCEL_MSG);
        } else if ("fail".equals(extra)) {
          notifyPayResult(PAY_FAIL_CODE, PAY_FAIL_MSG);
        } else if ("error".equals(extra)) {
          notifyPayResult(PAY_FAIL_CODE, PAY_FAIL_MSG);
        }
      }
    } else if (preCondition == FILE_CHOOSER_REQUEST) {
      // A cancelled chooser or missing data leads to the else branch below, which answers the
      // pending callback with null.
      Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
      if (result != null) {
        String path = FileUtil.getPath(getActivity(), result);

        Uri uri = Uri.fromFile(new File(path));

        // Each pending callback is answered once and then cleared, which releases the page's file
        // input so it can be used again.
        if (uploadMessage != null) {
          uploadMessage.onReceiveValue(uri);
          uploadMessage = null;
        } else if (uploadMessageArray != null) {
          if (uri != null) {
            uploadMessageArray.onReceiveValue(new Uri[] { uri });
          } else {
            uploadMessageArray.onReceiveValue(null);
          }
          uploadMessageArray = null;
        }
      } else {
        if (uploadMessage != null) {
          uploadMessage.onReceiveValue(null);
          uploadMessage = null;
        } else if (uploadMessageArray != null) {
          uploadMessageArray.onReceiveValue(null);
          uploadMessageArray = null;
        }
      }
    } else {
      // Any other request code is treated as a UnionPay result: "pay_result" is checked first,
      // then "respCode", where "00" means success, "02" means cancel and any other value means
      // failure.
      if (data == null) {
        return;
      }
      /**
       * 从云闪付控件中得到响应的参数
       */
      String susMsg = data.getStringExtra("pay_result");
      hideLoading();
      if (!TextUtils.isEmpty(susMsg)) {
        if ("success".equalsIgnoreCase(susMsg)) {
          notifyPayResult(PAY_SUCCESS_CODE, PAY_SUCCESS_MSG);
        } else if ("fail".equalsIgnoreCase(susMsg)) {
          notifyPayResult(PAY_FAIL_CODE, PAY_FAIL_MSG);
        } else if ("cancel".equalsIgnoreCase(susMsg)) {
          notifyPayResult(PAY_CANCEL_CODE, PAY_CANCEL_MSG);
        }
      } else {
        String resp = data.getStringExtra("respCode");
        hideLoading();
        if (!TextUtils.isEmpty(resp)) {
          if (resp.equals(RESP_CODE_SUCCESS)) {
            notifyPayResult(PAY_SUCCESS_CODE, PAY_SUCCESS_MSG);
          } else if (resp.equals("02")) {
            notifyPayResult(PAY_CANCEL_CODE, PAY_CANCEL_MSG);
          } else {
            notifyPayResult(PAY_FAIL_CODE, PAY_FAIL_MSG);
          }
        }
      }
    }
  }

  private void openFileChooser() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private void notifyPayResult(int code, String msg) {
    // Cancels are never reported, and nothing happens once the WebView is gone; seqId may still be
    // null if no payment URL carried one.
    if (code == PAY_CANCEL_CODE || webView == null) {
      return;
    }
    webView.loadUrl(SdkUrlBuilder.buildOrderResultUrl(hostContext, seqId, code, msg));
  }

  /**
   * Holds the last seqId parsed from an intercepted payment URL or an order-result page;
   * notifyPayResult reads it.
   */
  String seqId;

  private void parseSeqId(String url) {
    // An empty URL keeps the previous seqId; a URL without the parameter sets it to null.
    if(!TextUtils.isEmpty(url)){
      Uri uri = Uri.parse(url);
      seqId = uri.getQueryParameter("seqId");
    }
  }

  private static boolean isOrderResultUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    } else {
      return url.contains("/order/getResult.do");
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Makes the web container fill its parent again after rotation; this requires the WebView to
    // have been created.
    View webRoot = webView.getRootView();
    View keyView = webRoot.findViewById(ResourceIds.Id.webContainer);
    keyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * When a parent listener exists, it dismisses any popup, then after 1.5 seconds records a
   * statistics event, passes the new state to the parent and swaps the agree image. Without a
   * parent, only the checkbox itself changes.
   */
  private final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
      if (parentListener != null) {
        dismissPopup();
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            hideLoading();
            if (isChecked) {
              StatisticsUtil.onEvent(hostContext, "B003");
            } else {
              StatisticsUtil.onEvent(hostContext, "B004");
            }
            parentListener.onCheckChanged(isChecked);
            if (isChecked) {
              agreeImage.setImageResource(ResourceIds.Drawable2.agreeChecked);
            } else {
              agreeImage.setImageResource(ResourceIds.Drawable2.agreeUnchecked);
            }
          }
        }, 1500);
      }
    }
  }

  /**
   * JavaScript calls these methods on a WebView background thread, so the methods that touch views
   * or navigation post to handler; the loading calls are passed straight to the fragment.
   */
  class PayBridge {
    BaseFragment mFragment;

    public PayBridge(CommonWebviewFragment fragment) {
      mFragment = fragment;
    }

    @JavascriptInterface
    public void showTip(String str, int isShow) {
      // Loading is shown only when isShow is exactly 1; hideTip ignores its argument.
      if (isShow == 1) {
        mFragment.showLoading(str, null, true);
      }
    }

    @JavascriptInterface
    public void hideTip(int isHide) {
      mFragment.hideLoading();
    }

    @JavascriptInterface
    public void onResult(String content) {
      // The dialog is shown only for a JSON-looking string that contains the restart key text from
      // resources; its width is the dialogWidth integer resource, read as dp.
      if (content != null && content.startsWith("{")) {
        if (content.contains(mFragment.getHostActivity().getString(ResourceIds.StringRes.restartGameKey))) {
          RestartGameDialog dialog = new RestartGameDialog(mFragment.getActivity(),
                  ResourceIds.Style.dialog);
          WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
          lp.width = Util.dip2px(mFragment.getActivity(),
                  mFragment.getHostActivity().getResources().getInteger(
                          ResourceIds.IntegerRes.dialogWidth));
          dialog.getWindow().setAttributes(lp);
          mFragment.showDialog(dialog, RestartGameDialog.class.getName(), null);
        }
      }
    }

    @JavascriptInterface
    public void closeDialog() {
      // With a parent, the panel is closed and a checked agreement is unchecked, which notifies
      // the parent again through CheckedChangeListener; without one, the fragment is finished
      // directly.
      if (parentListener != null) {
        handler.post(new Runnable() {

          @Override
          public void run() {
            parentListener.close();
            //支付返回，重置协议打勾机器状态
            if (agreeCheckBox.isChecked())
              agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
          }
        });

      } else {
        finishFragment();
      }
    }

    @JavascriptInterface
    public void goBack() {
      handler.post(new Runnable() {

        @Override
        public void run() {
          mFragment.tryGoBack();
        }
      });
    }
  }

}
