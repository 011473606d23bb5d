/*
 * Exposes two extra channel functions by numeric id: 102 opens the Dorrevik member-center dialog
 * and 120 starts SdkLoadActivity. isFunctionSupported reports only these two ids, and callFunction
 * returns an empty string for them and a failure text for any other.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkLoadActivity;
import com.quicksdk.apiadapter.IExtendAdapter;

public class ExtendAdapter implements IExtendAdapter {

	private final String logTag = ActivityAdapter.logTag;

	/**
	 * 开始渠道闪屏
	 */
	private void startChannelSplash(Activity activity) {
		Log.d(logTag, "startChannelSplash");
		Intent intent = new Intent(activity, SdkLoadActivity.class);
		// Started for a result with request code 1, so the outcome reaches the calling activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 1);
	}
	
	public static ExtendAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}

	@Override
	public String callFunction(Activity activity, int functionId) {
		switch (functionId) {
		case 102:
			Dorrevik.getInstance().openMemberCenterDialog(activity);
			break;
		case 120:
			startChannelSplash(activity);
			break;
		default:
			return "faled, no such function";
		}
		// The failure text above is returned only for the ids that are not handled.
		return "";
	}

	@Override
	public boolean isFunctionSupported(int functionId) {
		switch (functionId) {
		case 102:
			return true;
		case 120:
			return true;
		default:
			return false;
		}
	}

	private static class AdapterHolder {
		private static final ExtendAdapter INSTANCE = new ExtendAdapter();
	}

}
