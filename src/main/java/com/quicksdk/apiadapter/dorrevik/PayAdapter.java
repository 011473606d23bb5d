/*
 * Turns a QuickSDK pay request into a Dorrevik payment dialog: pay unpacks the order fields packed
 * into channleOrderID, opens the dialog on the UI thread and maps the dialog's result code onto
 * the QuickSDK pay notifier. Server id, server name and role name come from CheckGameRoleInfo,
 * refreshed from the gameRoleInfo passed to each pay call, and getPayParams hands back the uid
 * UserAdapter kept at login. charge does nothing.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.TradeInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAdapter implements IPayAdapter {
	final String logTag = ActivityAdapter.logTag;

	public static PayAdapter getInstance() {
		return AdapterHolder.INSTANCE;
	}
	/**
	 * Reset by every pay call and read only when the queued UI-thread task builds the dialog.
	 */
	String extraInfo ;

	@Override
	public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

	}

	@Override
	public String getPayParams() {
		return UserAdapter.getInstance().getUid();
	}

	@Override
	public void pay(final Activity activity, final String orderId,
			final String channleOrderID, final OrderInfo orderInfo,
			GameRoleInfo gameRoleInfo) {
		Log.d(logTag, "pay");
		extraInfo = "";
		String[] parts = null;
		// The expected form is "cporderId|ext|money|roleId@@@extraInfo"; "A1|e|6.0|r9@@@x" splits
		// into two parts, so extraInfo becomes "x". With three or more parts, or a trailing "@@@"
		// that split drops, extraInfo stays empty while parts is still set.
		if(!TextUtils.isEmpty(channleOrderID)){
			if(channleOrderID.contains("@@@")){
				parts = channleOrderID.split("@@@");
				if(parts.length == 2){
					extraInfo = parts[1];
				}
			}
		}
		Log.d(logTag, "channleOrderID======" + channleOrderID);
		if (orderInfo == null) {
			if (QuickSDK.getInstance().getPayNotifier() != null) {
				QuickSDK.getInstance()
						.getPayNotifier()
						.onFailed("", "充值失败", "订单信息为空。");
			} else {
				Log.e(logTag, "充值失败，订单信息为空。");
			}
			return;
		}
		// getUserInfo returns null before login, which throws here and is reported as a failure below.
		try {
			Log.e("channel.channleOrderID",channleOrderID+"");
			Log.e("channel.pay.uid",UserAdapter.getInstance().getUserInfo(activity).getUID()+"");
			CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
			
			final String cporderId ;
			final String ext; 
			final float money ;
			final String roleId ;
			final String goodsName;
			final String goodsDesc;
			// With no "@@@" present parts stays null, no payment dialog opens and the failure is
			// reported. A missing field or a non-numeric money value throws and is reported as a
			// failure below.
			if(parts != null){
				String[] fields = parts[0].split("\\|");
				cporderId = fields[0];
				ext = fields[1];
				money =  Float.parseFloat(fields[2]);
				roleId = fields[3];
				goodsName = orderInfo.getGoodsName();
				// A count of 1 gives just the goods name; a count of 5 for "Gem" gives "5Gem".
				goodsDesc = (orderInfo.getCount() == 1 ? "" : orderInfo.getCount())
						+ orderInfo.getGoodsName();
				Log.e("channel.cporderId",cporderId);
				Log.e("channel.ext",ext);
				Log.e("channel.money",money+"");
				Log.e("channel.roleId",roleId);
				// The dialog opens inside a Runnable posted to the UI thread, so pay returns
				// before the user acts and every result arrives through the callback.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dorrevik.getInstance().openPaymentDialog(activity, money,goodsName, goodsDesc, cporderId, ext, CheckGameRoleInfo.getServerID(), CheckGameRoleInfo.getServerName(), roleId,CheckGameRoleInfo.getGameRoleName(), extraInfo, new CallbackListener<String>(){
							
							@Override
							public void callback(int resultCode, String resultMessage) {
								Log.d(logTag, "resultCode=" + resultCode + ",resultMessage="+ resultMessage);
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.resultData = resultMessage;
								// channelOrderID carries the QuickSDK order id passed to pay, and
								// gameOrderID carries the order's own cp order id.
								tradeInfo.channelOrderID = orderId;
								tradeInfo.gameOrderID = orderInfo.getCpOrderID();
								if (QuickSDK.getInstance().getPayNotifier() == null) {
									Log.e(logTag, "充值未知错误。");
									return;
								}
								// 2000 reports success, 2002 reports cancel and 2001 reports
								// failure; any other code is only logged above and reaches no
								// notifier.
								switch (resultCode) {
								case 2000:
									Log.e("channel.callback.uid",UserAdapter.getInstance().getUserInfo(activity).getUID()+"");
									QuickSDK.getInstance().getPayNotifier().onSuccess(tradeInfo);
									break;
								case 2002:
									QuickSDK.getInstance().getPayNotifier().onCancel();
									break;
								case 2001:
									String msg = "";
									// If resultMessage is not JSON or has no "msg" key, msg stays
									// empty; the raw message still goes along as the third
									// argument.
									try {
										JSONObject result = new JSONObject(resultMessage);
										msg = result.getString("msg");
									} catch (JSONException e) {
									}
									QuickSDK.getInstance().
									getPayNotifier().onFailed(tradeInfo.gameOrderID, msg,resultMessage);
									break;
								default:
									break;
								}

							}
						});
					}

				});
			} else if (QuickSDK.getInstance().getPayNotifier() != null) {
				QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "充值失败", "渠道订单号格式错误。");
			}

		} catch (Exception e) {
			Log.e(logTag, "pay Exception = " + e.toString());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.PAY);
			// orderInfo cannot be null here because the null case returned before the try, so
			// getCpOrderID is reachable.
			if (QuickSDK.getInstance().getPayNotifier() != null) {
				QuickSDK.getInstance()
						.getPayNotifier()
						.onFailed(orderInfo.getCpOrderID(), e.getMessage(),
								Log.getStackTraceString(e));
			}
		}
	}

	private static class AdapterHolder {
		private static final PayAdapter INSTANCE = new PayAdapter();
	}
}
