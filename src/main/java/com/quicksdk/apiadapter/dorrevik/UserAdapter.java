/*
 * Drives the channel login and logout and shares the result with the other adapters. login
 * registers this instance as Dorrevik's logout listener and as the login dialog's callback. A 2000
 * result fills the static currentUser and uid, which getUserInfo and getUid expose to PayAdapter,
 * and then notifies QuickSDK after a one-second delay. onLogoutSuccess clears currentUser and
 * likewise notifies after one second. setGameRoleInfo stores the role in CheckGameRoleInfo, where
 * PayAdapter also reads it, and submits it to Dorrevik with millisecond timestamps.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the login callback and the logout listener registered with Dorrevik.
 */
public class UserAdapter implements CallbackListener<LoginInfo>,
		LogoutListener, IUserAdapter {

	private final String logTag = ActivityAdapter.logTag;

	/**
	 * Null until a 2000 login result, and set back to null by onLogoutSuccess; being static, it is
	 * shared with any reader in the package.
	 */
	static UserInfo currentUser = null;

	public static UserAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}

	@Override
	public void callback(int status, final LoginInfo info) {

		Log.d(logTag, "login callback status = " + status);

		// Each branch requires a non-null info; a null info or any status other than 2000, 2001
		// and 2002 is only logged.
		if (status == 2000 && info != null) {
			Log.d(logTag, "login callback success");
			currentUser = new UserInfo();
			currentUser.setUID(info.getUmid());
			currentUser.setUserName(info.getUserName());
			currentUser.setToken(info.getToken());
			uid = info.getUmid();
			Log.e("channel.callback.uid", currentUser.getUID()+"");
			
			// The Timer runs the task once on its own background thread, not the UI thread, and
			// the cancel inside run stops that thread after the single run.
			final Timer timer = new Timer(); //定时器
			timer.schedule(new TimerTask(){ 
				@Override
				public void run() {
					timer.cancel();
					if (QuickSDK.getInstance().getLoginNotifier() != null) {
						QuickSDK.getInstance().getLoginNotifier().onSuccess(currentUser);
					}
				} 
			}, 1000); //延迟1秒执行
			
		} else if (status == 2001 && info != null) {
			Log.d(logTag, "login callback fail");
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier()
						.onFailed(info.getMsg(), "status = " + status);
			}
		} else if (status == 2002 && info != null) {
			Log.d(logTag, "login callback cancel");
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier().onCancel();
			}
		}

	}

	/**
	 * Null until the first 2000 login result.
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return currentUser;
	}

	Activity activity;

	@Override
	public void login(final Activity activity) {
		Log.d(logTag, "login");
		this.activity = activity;
		try {
			// The logout listener is registered on each login call, before the dialog opens, so
			// logout results reach onLogoutSuccess and onLogoutError.
			Dorrevik.getInstance().setLogoutListener(this);
			Dorrevik.getInstance().openLoginDialog(activity, this);
		} catch (Exception e) {
			Log.e(logTag, "login Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGIN);
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier()
						.onFailed(e.getMessage(), Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(logTag, "logout");
		try {
			Dorrevik.getInstance().logout(activity);
		} catch (Exception e) {
			Log.e(logTag, "logout Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGOUT);
		}
	}

	@Override
	public void onLogoutError(String msg) {
		Log.d(logTag, "logout error");
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(msg, "");
		}
	}

	@Override
	public void onLogoutSuccess() {
		Log.d(logTag, "logout success");
		
		// Cleared at once, so getUserInfo already returns null during the one-second wait before
		// the notifier hears of it.
		currentUser = null;
		
		final Timer timer = new Timer(); //定时器
		timer.schedule(new TimerTask(){ 
			@Override
			public void run() {
				timer.cancel();
				if (QuickSDK.getInstance().getLogoutNotifier() != null) {
					QuickSDK.getInstance().getLogoutNotifier().onSuccess();
				}
			} 
		}, 1000); //延迟1秒执行
		
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo,
			boolean isCreate) {
		Log.d(logTag, "setGameRoleInfo");
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
		String dateStr = System.currentTimeMillis() + "";
		String createTime;
		// A 10-digit create time is taken as seconds and padded to milliseconds, so "1234567890"
		// becomes "1234567890000". Other lengths pass unchanged, and a null or empty value falls
		// back to the current time in milliseconds.
		if (gameRoleInfo.getRoleCreateTime() != null
				&& !TextUtils.isEmpty(gameRoleInfo.getRoleCreateTime())) {
			if (gameRoleInfo.getRoleCreateTime().length() == 10) {
				createTime = gameRoleInfo.getRoleCreateTime() + "000";
			} else {
				createTime = gameRoleInfo.getRoleCreateTime();
			}
		} else {
			createTime = dateStr;
		}

		String lastTime = System.currentTimeMillis() + "";
		
		Log.e("submitResult-----ServerID==", CheckGameRoleInfo.getServerID());
		Log.e("submitResult-----ServerName==", CheckGameRoleInfo.getServerName());
		Log.e("submitResult-----GameRoleID==", CheckGameRoleInfo.getGameRoleID());
		Log.e("submitResult-----GameRoleName==", CheckGameRoleInfo.getGameRoleName());
		Log.e("submitResult-----roleCTime==", createTime);
		Log.e("submitResult-----roleLevelMTime==", lastTime);
		Log.e("submitResult-----GameRoleLevel==", CheckGameRoleInfo.getGameRoleLevel());

		// Long.parseLong throws NumberFormatException for a non-numeric create time, and nothing
		// here catches it; the submit callback only logs its result.
		Dorrevik.getInstance().submitGameRoleData(CheckGameRoleInfo.getServerID(),
				CheckGameRoleInfo.getServerName(), CheckGameRoleInfo.getGameRoleID(),
				CheckGameRoleInfo.getGameRoleName(), Long.parseLong(createTime),
				Long.parseLong(lastTime), CheckGameRoleInfo.getGameRoleLevel(),
				new CallbackListener<String>() {

					@Override
					public void callback(int resultCode, String resultMessage) {
						Log.d(logTag, "data=" + resultMessage);
					}
				});

	}

	private static class AdapterHolder {
		private static final UserAdapter INSTANCE = new UserAdapter();
	}

}
