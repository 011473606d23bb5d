package com.dorrevik.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.CallbackListener;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.BaseDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * The SDK's shared helpers: preferences, network state, units, toasts and links.
 */
public final class Util {
    /** The SharedPreferences file that holds the SDK's settings. */
    static final String PREFS_NAME = "dorrevik_sdk";
    /** The preference that holds the logged-in user. */
    static final String USER_KEY = "dj_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getFromSharedPreferences(String key, Context context, String def) {
        return prefs(context).getString(key, def);
    }

    public static long getFromSharedPreferences(String key, Context context, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void sharedPreferencesSave(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void sharedPreferencesSave(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Saves an object under the key, as its JSON. */
    public static void saveObject(Context context, String key, Object value) {
        sharedPreferencesSave(key, new Gson().toJson(value), context);
    }

    /** The object saved under the key, read as the given type, or null. */
    public static <T> T getObject(Context context, String key, Type type) {
        String saved = getFromSharedPreferences(key, context, null);
        return saved == null ? null : new Gson().<T>fromJson(saved, type);
    }

    /** The logged-in user, or null. */
    public static UserTO getUserTO(Context context) {
        String saved = getFromSharedPreferences(USER_KEY, context, null);
        return saved == null ? null : new Gson().fromJson(saved, UserTO.class);
    }

    public static void saveUserTO(Context context, UserTO user) {
        sharedPreferencesSave(USER_KEY, new Gson().toJson(user), context);
    }

    public static void cleanUserTO(Context context) {
        prefs(context).edit().remove(USER_KEY).apply();
    }

    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Loads the url into the view; the default image shows until it has come and when it fails. */
    public static void loadNetImage(Context context, NetworkImageView view, String url, int defaultImageId) {
        view.setDefaultImageResId(defaultImageId);
        view.setErrorImageResId(defaultImageId);
        view.setImageUrl(url, RequestManager.getImageLoader(context));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows the server's message, or a general one when there is none. */
    public static void showToastContainsTokenError(Context context, String msg) {
        showToast(context, TextUtils.isEmpty(msg) ? "网络异常，请稍后重试" : msg);
    }

    public static boolean isLogined(Context context) {
        return getUserTO(context) != null;
    }

    /**
     * Shows a token error (the server's text for a login that is no longer valid): the user is
     * logged out. Returns false for any other text, which the caller shows itself.
     */
    public static boolean showTokenError(Activity activity, String error) {
        if (activity == null || error == null || !error.equals(activity.getString(ResourceIds.StringRes.tokenError))) {
            return false;
        }
        cleanUserTO(activity);
        showToast(activity, error);
        return true;
    }

    /**
     * Shows the adv of the given place (1 the login screen, 2 after a login), if init kept one: its
     * picture opens its link, and the callback runs when the dialog closes. Without one it runs at once.
     */
    public static void showAdv(final Activity activity, final int type, final CallbackListener callback) {
        final AdvTO adv = DatabaseUtil.getInstance(activity).getAdv(type);
        if (adv == null) {
            callback.callback(type, null);
            return;
        }
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setContentView(ResourceIds.Layout.advDialog);
        NetworkImageView image = (NetworkImageView) dialog.findViewById(ResourceIds.Id.advImage);
        image.setImageUrl(adv.getImageUrl(), RequestManager.getImageLoader(activity));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adv.getUrl(), adv.getName());
            }
        });
        dialog.findViewById(ResourceIds.Id.advClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.callback(type, null);
            }
        });
        dialog.show();
    }

    public static String getFromSharedPreferences(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static boolean getFromSharedPreferences(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /** The announcements kept from the last load, or null. */
    public static AnnouncementListTO getAnnouncement(Context context) {
        return DatabaseUtil.getInstance(context).getAnnouncement();
    }

    /** A length in seconds as m:ss, e.g. 75 gives 1:15. */
    public static String getDurationString(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The whole display's size in pixels, system bars included. */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    private static long lastClickTime;

    /** Whether this tap comes within half a second of the last one (a double tap to ignore). */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
