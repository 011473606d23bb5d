/*
 * Shows a full-screen sign-in reward panel built from a SignResult handed in at construction.
 * onCreateView finds the views by string tag, onActivityCreated fills the reward count, builds the
 * progress slots and wires the handlers, and onStart scales the panel in before fading in the
 * progress bar. buildProgressConfig fills the rewards array slot for slot with the progress
 * config, and gift clicks use that array to post a claim request whose reply is shown as a toast.
 * Back and the close control slide the panel off screen before dismissing, and dismissal also
 * finishes a BaseFragment parent.
 */
package com.dorrevik.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.SignResult.SignAggRewardTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.BitmapUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.ClipBgRelativeLayout;
import com.dorrevik.widget.signprogress.GiftView;
import com.dorrevik.widget.signprogress.PZProgress;
import com.dorrevik.widget.signprogress.SignProgressConfig;

import java.util.Set;
import java.util.TreeSet;

@SuppressLint("ValidFragment")
public final class SignDialog extends DialogFragment implements
		View.OnClickListener {

	private ImageView closeView;
	private TextView rewardText;
	private TextView ruleText;
	PZProgress progressView;
	ClipBgRelativeLayout rootLayout;

	private SignResult signResult;
	/**
	 * Set through setCallback; the rule link calls it and showBoxGiftDialog passes it on.
	 */
	private com.dorrevik.fragment.FragmentCallback callback;
	UserTO user;
	/**
	 * Slot-aligned with the progress config arrays: index i holds the reward drawn at slot i, or
	 * null when that position had no reward.
	 */
	SignAggRewardTO[] rewards;

	public SignDialog(UserTO user, SignResult signResult) {
		this.user = user;
		this.signResult = signResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceIds.Layout.signDialog,
				container);
		// Views are found by tag rather than id, so the layout must tag them close, num, rule, pb
		// and root.
		closeView = (ImageView) root.findViewWithTag("close");
		rewardText = (TextView) root.findViewWithTag("num");
		ruleText = (TextView) root.findViewWithTag("rule");
		progressView = (PZProgress) root.findViewWithTag("pb");
		rootLayout = (ClipBgRelativeLayout) root.findViewWithTag("root");
		// Set on the dialog window; dismissWithAnimation swaps it for a transparent one before
		// sliding the panel out.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#66000000")));
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen no-title theme lets the window cover the screen, so the window
		// background set in onCreateView fills the area around the panel.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Posting waits for layout so the measured size is known, letting the background bitmap be
		// decoded to the panel's actual size.
		rootLayout.post(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = BitmapUtil.decodeBitmap(getResources(),
						ResourceIds.Drawable2.signDialogBackground, rootLayout.getMeasuredWidth(),
						rootLayout.getMeasuredHeight());
				rootLayout.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bitmap));
			}
		});

		closeView.setOnClickListener(this);
		ruleText.setOnClickListener(this);
		rewardText.setText(" +" + signResult.getRewardNum());
		SignProgressConfig config = buildProgressConfig();
		if (null != config) {
			progressView.setConfig(config);
		}
		// Kept hidden until onStart makes it visible and scales it up from zero, so it is not
		// drawn at full size first.
		rootLayout.setVisibility(View.INVISIBLE);

		// Back is consumed and routed to the slide-out exit; any other key returns false and keeps
		// its default handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissWithAnimation();
					handled = true;
				}
				return handled;
			}
		});

		// The box gift dialog goes through the child fragment manager, so it sits over this panel
		// and belongs to this fragment.
		if (null != signResult.getBoxGift()) {
			showBoxGiftDialog();
		}

		progressView.setGiftClickListener(new PZProgress.OnGiftClickListener() {

			@Override
			public void onGiftClick(final GiftView view, int position) {
				// position is the slot index, matching the rewards array; a slot without a reward
				// sends no request.
				SignAggRewardTO reward = rewards[position];
				if (null != reward) {
					String url = SdkUrlBuilder.buildSignRewardUrl(
							getActivity(), user.getToken(), reward.id);
					// The result is parsed as BaseTO.
					JsonRequest<BaseTO> req = new JsonRequest<BaseTO>(
							Request.Method.POST, url,
							new Response.Listener<BaseTO>() {

								@Override
								public void onResponse(BaseTO result) {
									showResult(result);
								}

								private void showResult(BaseTO result) {
									// An answer that comes after the dialog closed is dropped.
									if (getActivity() == null) {
										return;
									}
									// Only result code 2000 opens the gift and reports success;
									// any other code shows the failure toast, as a request error
									// does.
									if (result.getResultCode() == 2000) {
										view.playOpenAnimation();
										Toast.makeText(
												getActivity(),
												getString(ResourceIds.StringRes.signRewardSuccess),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(
												getActivity(),
												getString(ResourceIds.StringRes.signRewardFailed),
												Toast.LENGTH_LONG).show();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
									if (getActivity() == null) {
										return;
									}
									Toast.makeText(
											getActivity(),
											getString(ResourceIds.StringRes.signRewardFailed),
											Toast.LENGTH_LONG).show();
								}
							}, null, BaseTO.class);

					// Queued with the activity as context; the callbacks above run later, which is
					// why each one checks getActivity first.
					RequestManager.addRequest(getActivity(), req);
				}
			}
		});
	}

	/**
	 * Runs on every start, including a return from the background, so the entrance replays: the
	 * panel scales from 0 to 1 on both axes over 300 ms, and only then does the progress bar start
	 * and fade in over 800 ms.
	 */
	@Override
	public void onStart() {
		super.onStart();
		rootLayout.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(rootLayout,
				"scaleX", 0.0f, 1.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(rootLayout,
				"scaleY", 0.0f, 1.0f);
		AnimatorSet set = new AnimatorSet();
		set.play(animatorX).with(animatorY);
		set.setDuration(300);
		set.start();

		// Adding the listener after start still works because the end callback fires on a later
		// frame.
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				progressView.start();
				progressView.setVisibility(View.VISIBLE);
				progressView.setAlpha(0.0f);
				ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
						progressView, "alpha", 0.0f, 1.0f);
				alphaAnim.setDuration(800);
				alphaAnim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});
	}

	/**
	 * Keeps the three lowest day positions of the reward map in ascending order. Example: keys
	 * {30, 3, 15, 7} sort to 3, 7, 15, 30, positions become [3, 7, 15] and count becomes 15. A
	 * status of 0 marks a slot focused and unclaimed, and any other status marks it claimed.
	 * Returns null when the map is absent, and the caller then leaves the progress view
	 * unconfigured.
	 */
	private SignProgressConfig buildProgressConfig() {
		SignProgressConfig config = new SignProgressConfig();

		if (null != signResult.getAggRewards()) {
			Set<Integer> positions = signResult.getAggRewards().keySet();
			int index = 0;
			TreeSet<Integer> sortedSet = new TreeSet<Integer>();
			sortedSet.addAll(positions);

			config.positions = new int[3];
			config.focusFlags = new boolean[3];
			config.claimedFlags = new boolean[3];
			config.rewardNames = new String[3];
			config.rewardIcons = new String[3];
			config.rewardTexts = new String[3];

			rewards = new SignAggRewardTO[3];

			for (Integer position : sortedSet) {
				// Positions past the third are skipped because every array here has three slots.
				if (index >= 3) {
					break;
				}
				SignAggRewardTO to = signResult.getAggRewards().get(position);
				config.positions[index] = position;
				if (null != to) {
					rewards[index] = to;
					if (to.status == 0) {
						config.focusFlags[index] = true;
						config.claimedFlags[index] = false;
					} else {
						config.focusFlags[index] = false;
						config.claimedFlags[index] = true;
					}
					config.rewardNames[index] = String.format(
							getString(ResourceIds.StringRes.signRewardDayFormat),
							position);
					config.rewardIcons[index] = to.gift.icon;
					config.rewardTexts[index] = to.gift.text;
				} else {
					// claimedFlags keeps its default false and the rewards slot stays null, so a
					// click on this gift sends nothing.
					config.focusFlags[index] = false;
					config.rewardNames[index] = String.format(
							getString(ResourceIds.StringRes.signRewardDayFormat),
							position);
				}
				index++;
			}

			config.count = config.positions[2];
			config.progress = signResult.getProgress();
		} else {
			config = null;
		}
		return config;
	}

	private void showBoxGiftDialog() {
		SignBoxDialog dialog = new SignBoxDialog(user, signResult);
		// The child dialog receives whatever callback is set at this moment, so setCallback has to
		// run before onActivityCreated.
		dialog.setListener(callback);
		dialog.show(getChildFragmentManager(), "box_gift_1");
	}

	/**
	 * Same entrance as onStart without making the panel visible, so the panel must already be
	 * visible for it to show.
	 */
	private void playShowAnimation() {
		progressView.setVisibility(View.INVISIBLE);
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(rootLayout,
				"scaleX", 0.0f, 1.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(rootLayout,
				"scaleY", 0.0f, 1.0f);
		AnimatorSet set = new AnimatorSet();
		set.play(animatorX).with(animatorY);
		set.setDuration(300);
		set.start();

		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				progressView.start();
				progressView.setVisibility(View.VISIBLE);
				progressView.setAlpha(0.0f);
				ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
						progressView, "alpha", 0.0f, 1.0f);
				alphaAnim.setDuration(800);
				alphaAnim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Clears the window background first so only the panel moves, then animates translationX from
	 * the panel's window x to the display width over 200 ms and dismisses when that ends. Without
	 * a window manager it returns early and the dialog stays open.
	 */
	void dismissWithAnimation() {
		// 水平平移并且退出
		WindowManager windowMgr = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		if (null == windowMgr) {
			return;
		}
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		Point point = new Point();
		windowMgr.getDefaultDisplay().getSize(point);
		int[] location = new int[2];
		rootLayout.getLocationInWindow(location);
		ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout,
				"translationX", location[0], point.x);
		animator.setDuration(200);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The screen that shows the dialog closes with it.
		if (getParentFragment() instanceof com.dorrevik.fragment.BaseFragment) {
			((com.dorrevik.fragment.BaseFragment) getParentFragment()).finishFragment();
		}
	}

	public void setCallback(com.dorrevik.fragment.FragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// String.valueOf turns a missing tag into the text null, which matches neither branch, so
		// untagged views are ignored.
		String tag = String.valueOf(v.getTag());
		if (tag.equals("close")) {
			dismissWithAnimation();
		} else if (tag.equals("rule")) {
			String url = SdkUrlBuilder.getSignRuleUrl();
			// Opens the rule page through the callback, which has to be set by the time the rule
			// text is tapped.
			callback.openPage("", url, "");
		}
	}
}
