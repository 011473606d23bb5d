/*
 * Shows a splash screen with a looping animation while it starts the Dorrevik SDK, then reports
 * the result and closes itself. onCreate must run in order: resource ids, then view binding, then
 * the credentials, then SDK start. The credentials come from a "CPINFO" bundle in the intent or,
 * failing that, from this activity's manifest meta-data. The SDK listener reports "1" or "0"
 * through ResultListener.notifyResult and finishes the activity. The public showConfirmPanel and
 * showFailPanel switch between the progress, confirm and fail panels, and their buttons restart
 * init through Dorrevik.getInitManager().startInit().
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.dialog.PromptDialog;
import com.dorrevik.dialog.NoticeDialog;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ActivityCollector;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.SdkConfig;

public class SdkLoadActivity extends Activity {
	/**
	 * merchantId, appId, appKey and serverSeqNum are filled only by loadCpInfo and stay null if
	 * neither source supplies them.
	 */
	private String merchantId;
	private String appId;
	private String appKey;
	private String serverSeqNum;
	private Context context = this;
	/**
	 * Set only from manifest meta-data; when credentials arrive in the CPINFO bundle it stays null
	 * and null is passed to notifyResult.
	 */
	String cpActivity;
	/**
	 * One field is shared by the decline prompt, the fail prompt and showConfirmDialog, so each
	 * new prompt replaces the last, and every OK listener dismisses whichever dialog the field
	 * holds at click time.
	 */
	PromptDialog confirmDialog;
	private ImageView splashImage;
	private AnimationDrawable splashAnimation;
	private TextView loadingText;
	private LinearLayout progressPanel;

	private View confirmPanel;
	private TextView confirmButton, declineButton;

	private View failPanel;
	private TextView retryButton, skipButton;

	private LinearLayout optionBarA;
	private LinearLayout optionBarB;

	private NoticeDialog alertDialog;

	private ImageView screenImage;
	/**
	 * Raised only by the skip button on the fail panel.
	 */
	public int retryCount = 0;

	private Dorrevik dorrevikSdk;

	private InitListener initListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name in the running app's package, so the resource id is
		// resolved at runtime rather than at compile time.
		setContentView(getResources().getIdentifier("dcn_sdk_splash", "layout", getPackageName()));
		// Must come before setupViews, because every findViewById below reads ids from
		// ResourceIds.Id.
		ResourceIds.init(getApplicationContext());
		setupViews();
		setLoadingText();
		// Must run before initDorrevik, which passes merchantId, appId, serverSeqNum and appKey
		// straight to Dorrevik.getInstance.
		loadCpInfo();
		startSplashAnimation();
		initDorrevik();
		ActivityCollector.addActivity(this);
		SdkConfig.fromLoadActivity = true;
	}

	/**
	 * On API 19 and above it hides the status and navigation bars with sticky immersive mode; on
	 * 12 to 18 it passes View.GONE's value as the flags; on 11 and below it does nothing.
	 */
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private void setupViews() {
		failPanel = findViewById(ResourceIds.Id.failPanel);
		loadingText = (TextView) findViewById(ResourceIds.Id.loadingText);
		splashImage = (ImageView) findViewById(ResourceIds.Id.splashImage);
		progressPanel = (LinearLayout) findViewById(ResourceIds.Id.progressPanel);
		confirmPanel = findViewById(ResourceIds.Id.confirmPanel);
		confirmButton = (TextView) findViewById(ResourceIds.Id.confirmButton);
		declineButton = (TextView) findViewById(ResourceIds.Id.declineButton);
		retryButton = (TextView) findViewById(ResourceIds.Id.retryButton);
		skipButton = (TextView) findViewById(ResourceIds.Id.skipButton);
		optionBarA = (LinearLayout) findViewById(ResourceIds.Id.optionBarA);
		optionBarB = (LinearLayout) findViewById(ResourceIds.Id.optionBarB);

		// Only one option bar stays visible: landscape keeps bar A and portrait keeps bar B.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			optionBarB.setVisibility(View.GONE);
		} else {
			optionBarA.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ViewGroup) declineButton
					.getParent()).getLayoutParams();
			// The 40dp bottom margin is written straight into the existing params object of the
			// decline button's parent.
			params.bottomMargin = Util.dip2px(getBaseContext(), 40);

		}

		screenImage = (ImageView) findViewById(ResourceIds.Id.screenImage);

		int screenImageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int screenImageHeight = ViewGroup.LayoutParams.MATCH_PARENT;

		// Landscape limits the height, portrait limits the width
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenImageHeight = Util.dip2px(context, 80);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenImageWidth = Util.dip2px(context, 240);

		}

		ViewGroup.LayoutParams lp = screenImage.getLayoutParams();
		lp.width = screenImageWidth;
		lp.height = screenImageHeight;
		screenImage.setLayoutParams(lp);

		// An ImageLoader is built with the context before the static getDrawable call; the
		// instance is not kept.
		new ImageLoader(context);
		// The URL comes from the shared-preferences key "dj_screen_pic_url" with a null default;
		// when no drawable comes back, the image from the layout stays.
		Drawable drawable = ImageLoader.getDrawable(Util.getFromSharedPreferences("dj_screen_pic_url", context, null));
		if (drawable != null) {
			screenImage.setImageDrawable(drawable);
		}
	}

	private void setLoadingText() {
		loadingText.setText(getString(ResourceIds.StringRes.loading));
	}

	private void initDorrevik() {
		// Needs the fields set by loadCpInfo. The text is updated only while the activity is not
		// finishing; success and failure both report and finish, while retry only changes the
		// text.
		dorrevikSdk = Dorrevik.getInstance(this, merchantId, appId, serverSeqNum,
				appKey, new InitListener() {
					@Override
					public void onSuccess(String msg) {
						SdkConfig.showLog("loadSdkResource sucess");
						if (loadingText != null && !isFinishing()) {
							loadingText.setText(context
									.getString(ResourceIds.StringRes.loadSuccess));
						}
						// "1" marks success; onFail sends "0" with the same message and
						// cpActivity.
						ResultListener.notifyResult(context, "1", msg, cpActivity);
						finish();
					}

					@Override
					public void onRetry(String msg) {
						if (loadingText != null && !isFinishing()) {
							loadingText.setText(context
									.getString(ResourceIds.StringRes.loadRetry));
						}
					}

					@Override
					public void onFail(String msg) {
						SdkConfig.showLog("loadSdkResource:" + msg);
						ResultListener.notifyResult(context, "0", msg, cpActivity);
						finish();
					}
				});
	}

	private void startSplashAnimation() {
		splashImage.setImageResource(ResourceIds.Drawable2.loadingAnim);
		// The cast holds only while loadingAnim is an animation drawable; setImageResource must
		// run first so getDrawable returns it.
		splashAnimation = (AnimationDrawable) splashImage.getDrawable();
		splashAnimation.start();
	}

	private void loadCpInfo() {
		// A CPINFO bundle in the intent takes priority over manifest meta-data.
		Bundle bundle = this.getIntent().getBundleExtra("CPINFO");
		if(null == bundle){
			try {
				ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				// Meta-data ints are turned into strings; a missing key yields "0", because
				// Bundle.getInt defaults to 0.
				merchantId = ai.metaData.getInt("MERCHANT_ID") + "";
				appId = ai.metaData.getInt("APP_ID") + "";
				appKey = ai.metaData.getString("APP_KEY");
				serverSeqNum = ai.metaData.getInt("SERVER_SEQ_NUM") + "";
				cpActivity = ai.metaData.getString("CP_ACTIVITY");
			} catch (PackageManager.NameNotFoundException e) {
				// After this error the fields stay null and initDorrevik still runs with them.
				e.printStackTrace();
				Log.e("nimbus", "请检查NimbusAndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
			}
		}else{
			// The bundle path reads strings directly and does not set cpActivity.
			merchantId = bundle.getString("MERCHANT_ID");
			appId = bundle.getString("APP_ID");
			appKey = bundle.getString("APP_KEY");
			serverSeqNum = bundle.getString("SERVER_SEQ_NUM");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Config changes are forwarded only once initDorrevik has stored the SDK instance.
		if (dorrevikSdk != null) {
			dorrevikSdk.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Hides the fail and progress panels and shows the confirm panel; both button listeners are
	 * attached again on each call.
	 */
	public final void showConfirmPanel() {

		if (failPanel != null) {
			failPanel.setVisibility(View.GONE);
		}

		progressPanel.setVisibility(View.GONE);
		confirmPanel.setVisibility(View.VISIBLE);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				StatisticsUtil.onEvent(context, "L001");

				// Init restarts first, then the confirm panel gives way to the progress panel.
				Dorrevik.getInitManager().startInit();
				confirmPanel.setVisibility(View.GONE);
				progressPanel.setVisibility(View.VISIBLE);
			}

		});

		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				StatisticsUtil.onEvent(context, "L002");

				confirmDialog = new PromptDialog(SdkLoadActivity.this);
				confirmDialog.setTitleText(getString(ResourceIds.StringRes.declineTitle));
				confirmDialog.setIconResource(ResourceIds.Drawable2.dialogIcon);
				confirmDialog.setMessage(getString(ResourceIds.StringRes.declineMessage));
				confirmDialog.setSingleButton(
						getString(ResourceIds.StringRes.ok),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmPanel.setVisibility(View.GONE);
								progressPanel.setVisibility(View.VISIBLE);
								confirmDialog.dismiss();
								// Both URL flags are set before startInit, so the restarted init
								// runs with HTTPS and test mode on.
								SdkUrlBuilder.useHttps = true;
								SdkUrlBuilder.setTestMode(true);
								Dorrevik.getInitManager().startInit();

							}

						});
				confirmDialog.show();

			}

		});
	}

	/**
	 * Swaps to the fail panel and at once shows a fail prompt whose OK button broadcasts
	 * Dorrevik.ACTION_EXITGAME.
	 */
	public final void showFailPanel() {
		if (confirmPanel != null) {
			confirmPanel.setVisibility(View.GONE);
		}
		progressPanel.setVisibility(View.GONE);
		failPanel.setVisibility(View.VISIBLE);

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				StatisticsUtil.onEvent(context, "L003");

				if (progressPanel != null) {
					progressPanel.setVisibility(View.VISIBLE);
				}
				failPanel.setVisibility(View.GONE);
				Dorrevik.getInitManager().startInit();
			}

		});

		confirmDialog = new PromptDialog(context);
		confirmDialog.setIconResource(ResourceIds.Drawable2.dialogIcon);
		confirmDialog.setTitleText(context
				.getString(ResourceIds.StringRes.failTitle));
		confirmDialog.setMessage(context
				.getString(ResourceIds.StringRes.failMessage));
		confirmDialog.setSingleButton(
				context.getString(ResourceIds.StringRes.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						Intent intent = new Intent(Dorrevik.ACTION_EXITGAME);
						sendBroadcast(intent);
					}
				});
		confirmDialog.show();

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				StatisticsUtil.onEvent(context, "L004");
				// Skipping turns test mode off before restarting init, unlike the decline path,
				// which turns it on.
				retryCount++;
				failPanel.setVisibility(View.GONE);
				progressPanel.setVisibility(View.VISIBLE);
				SdkUrlBuilder.setTestMode(false);
				Dorrevik.getInitManager().startInit();
			}

		});

		// Both option bars share one listener that opens a help NoticeDialog; setupViews leaves
		// only one bar visible.
		View.OnClickListener optionClickListener = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				StatisticsUtil.onEvent(context, "L005");

				alertDialog = new NoticeDialog(SdkLoadActivity.this);
				alertDialog.setTitleText(getString(ResourceIds.StringRes.helpTitle));
				alertDialog
						.setMessage(getString(ResourceIds.StringRes.helpMessage));
				alertDialog.setDetail(getString(ResourceIds.StringRes.helpDetail));
				alertDialog
						.setIconResource(ResourceIds.Drawable2.helpIcon);
				alertDialog
						.setImageResource(ResourceIds.Drawable2.helpImage);
				alertDialog.setButton(getString(ResourceIds.StringRes.close),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

							}

						});
				alertDialog.show();

			}

		};

		optionBarA.setOnClickListener(optionClickListener);
		optionBarB.setOnClickListener(optionClickListener);

	}

	/**
	 * Builds and shows the same fail prompt as showFailPanel, without changing any panel.
	 */
	private void showConfirmDialog() {
		confirmDialog = new PromptDialog(context);
		confirmDialog.setIconResource(ResourceIds.Drawable2.dialogIcon);
		confirmDialog.setTitleText(context
				.getString(ResourceIds.StringRes.failTitle));
		confirmDialog.setMessage(context
				.getString(ResourceIds.StringRes.failMessage));
		confirmDialog.setSingleButton(
				context.getString(ResourceIds.StringRes.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						Intent intent = new Intent(Dorrevik.ACTION_EXITGAME);
						sendBroadcast(intent);
					}
				});
		confirmDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SDK is resumed only after initDorrevik has stored its instance, so an onResume that
		// comes earlier does nothing.
		if (dorrevikSdk != null) {
			dorrevikSdk.resume(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed while the SDK is loading
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
