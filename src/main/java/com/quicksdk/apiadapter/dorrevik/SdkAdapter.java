/*
 * Wires the channel SDK's setup and exit into QuickSDK. init turns on the Dorrevik icon for after
 * login, sets init location 0 and reports success at once. exit opens the Dorrevik exit dialog,
 * and only a status of 2000 reaches the exit notifier. The version getters return fixed strings,
 * and showToolbar and hideToolbar toggle the same icon setting that init enables.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;

public class SdkAdapter implements ISdkAdapter {

	/**
	 * Copied once when the class initializes, so it keeps the tag value from that moment.
	 */
	static final String logTag = ActivityAdapter.logTag;

	public static SdkAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}

	@Override
	public void checkUpdate(Activity activity) {
		Log.d(logTag, "checkUpdate");
	}

	@Override
	public void exit(Activity activity) {
		Log.d(logTag, "exit");
		try {
			Dorrevik.getInstance().openExitDialog(activity, new CallbackListener<String>() {
				@Override
				public void callback(int status, String data) {
					if (2000 == status) { // 已确定退出游戏
						Log.d(logTag, "exit successssssssss");
						exitSuccessed();
					} else {
						Log.d(logTag, "not exit");
					}
				}
			});
		} catch (Exception e) {
			Log.e(logTag, "exit Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.EXIT);
		}
	}
	
	/*
	 * 退出游戏成功
	 */
	public void exitSuccessed() {
        Log.d(logTag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

	@Override
	public String getChannelSdkVersion() {
		return "4.5.3";
	}

	@Override
	public String getSdkSubVersion() {
		return "31";
	}

	@Override
	public void init(Activity activity) {
		try {
			Log.d(logTag, "init");
			Dorrevik.getInstance().showDorrevikIconAfterLogined(true);
			// Init reports success right after configuring the icon; no Dorrevik callback is
			// awaited.
			Dorrevik.getInstance().setInitLocation(0);
			if (QuickSDK.getInstance().getInitNotifier() != null) {
				QuickSDK.getInstance().getInitNotifier().onSuccess();
			}
		} catch (Exception e) {
			Log.e(logTag, "init Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.INIT);
			if (QuickSDK.getInstance().getInitNotifier() != null) {
				QuickSDK.getInstance().getInitNotifier()
						.onFailed(e.getMessage(), Log.getStackTraceString(e));
			}
		}

	}

	public void hideToolbar() {
		Dorrevik.getInstance().showDorrevikIconAfterLogined(false);
	}

	@Override
	public boolean isShowExitDialog() {
		return true;
	}

	public void showToolbar() {
		Dorrevik.getInstance().showDorrevikIconAfterLogined(true);
	}

	private static class AdapterHolder {
		private static final SdkAdapter INSTANCE = new SdkAdapter();
	}

}
