/*
 * Receives the host's lifecycle callbacks for this channel: onApplicationInit builds the shared
 * log tag from the configured channel name and keeps the application context that getResId needs,
 * onPause, onResume and onDestroy forward to the Dorrevik singleton, and the other callbacks only
 * log. The other adapters copy logTag when they are created, so they log under whatever value it
 * held at that moment.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.dorrevik.Dorrevik;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

/**
 * Channel adapter forwarding Android lifecycle events to the Dorrevik SDK; one shared instance
 * through the holder class.
 */
public class ActivityAdapter implements IActivityAdapter {

	/**
	 * Empty until onApplicationInit runs; a configured channel name of "abc" gives "channel.abc".
	 */
	public static String logTag = "";

	public static ActivityAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}

	private static Context appContext;

	/**
	 * Looks up a resource id by name and type in the app's own package; appContext is null until
	 * onApplicationInit runs, and getIdentifier returns 0 when nothing matches.
	 */
	public static int getResId(String resName, String type) {
		Resources res = appContext.getResources();
		String pkgName = appContext.getPackageName();
		return res.getIdentifier(resName, type, pkgName);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult");

	}

	@Override
	public void onApplicationInit(Context context) {
		logTag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
		appContext = context;
		Log.d(logTag, "onApplicationInit");
	}

	@Override
	public void onCreate(Activity activity) {
		Log.d(logTag, "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d(logTag, "onDestroy");
		// Releases the Dorrevik SDK when the activity is destroyed.
		Dorrevik.getInstance().destroy();

	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(logTag, "onNewIntent");

	}

	@Override
	public void onPause(Activity activity) {
		Log.d(logTag, "onPause");
		Dorrevik.getInstance().pause();
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d(logTag, "onRestart");

	}

	@Override
	public void onResume(Activity activity) {
		Log.d(logTag, "onResume");
		Dorrevik.getInstance().resume(activity);

	}

	@Override
	public void onStart(Activity activity) {
		Log.d(logTag, "onStart");

	}

	@Override
	public void onStop(Activity activity) {
		Log.d(logTag, "onStop");

	}

	private static class AdapterHolder {
		private static final ActivityAdapter INSTANCE = new ActivityAdapter();
	}

}
