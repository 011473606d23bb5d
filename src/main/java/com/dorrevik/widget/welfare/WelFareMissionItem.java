/*
 * A relative-layout row that shows one mission: its title, a line of reward icons with values,
 * and, depending on the mission status, either a status icon or a time text with an action button.
 * Construction inflates the row layout and binds its child views. setMission then fills the title
 * and rewards and calls updateStatus to switch visibilities. Callers can later grey the button
 * with showUnfinishedButton, hide the cover view, or attach a listener to the action button.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.data.to.WelFareRewardTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.IconSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WelFareMissionItem extends RelativeLayout {

	private TextView title;
	private TextView rewardText;
	private ImageView statusIcon;
	private TextView actionButton;
	private TextView timeText;
	private View coverView;

	/** @构造方法 */
	public WelFareMissionItem(Context context) {
		super(context);
		initViews();
	}

	public WelFareMissionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WelFareMissionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/** @初始化操作 */
	private void initViews() {
		// The inflater comes from the system service; the row layout is attached to this view as
		// root.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.Layout.welfare_mission_item, this);
		bindViews();
	}

	/** @绑定布局上的控件 */
	private void bindViews() {
		title = (TextView) findViewById(ResourceIds.Id.welfare_mission_item_title);
		rewardText = (TextView) findViewById(ResourceIds.Id.welfare_mission_item_reward);
		statusIcon = (ImageView) findViewById(ResourceIds.Id.welfare_mission_item_status_icon);
		actionButton = (TextView) findViewById(ResourceIds.Id.welfare_mission_item_action);
		timeText = (TextView) findViewById(ResourceIds.Id.welfare_mission_item_time);
		coverView = findViewById(ResourceIds.Id.welfare_mission_item_cover);
	}

	public final void hideCover() {
		// INVISIBLE keeps the cover's space in the layout, unlike GONE, so the row height does not
		// change.
		coverView.setVisibility(View.INVISIBLE);
	}

	/**
	 * mission and its reward list must be non-null; the reward line is built fresh on each call
	 * and replaces the old text.
	 */
	public final void setMission(final WelFareMissionTO mission) {
		this.title.setText(mission.getTitle());
		List<WelFareRewardTO> rewards = mission.getRewards();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		for (int i = 0; i < rewards.size(); i++) {
			// Each reward starts with an image span chosen by its type code.
			SpannableString icon = buildTypeSpan(getContext(), rewards.get(i).getType());
			stringBuilder.append(icon);
			// Types 3 and 6 skip the plus sign, so a type-1 reward of 50 reads as icon then "+ 50
			// ", while a type-3 reward of 50 reads as icon then "50  ".
			if (rewards.get(i).getType() != 3 && rewards.get(i).getType() != 6) {
				stringBuilder.append("+ ");
			}
			// Two trailing spaces separate rewards; the last reward keeps them too.
			stringBuilder.append(rewards.get(i).getValue() + "  ");
		}
		rewardText.setText(stringBuilder);
		updateStatus(mission);
	}

	private void updateStatus(WelFareMissionTO mission) {
		// Status 1 shows only the status icon; status 4 shows the time and the action button; any
		// other status leaves visibilities as the layout or an earlier call set them.
		if (mission.getStatus() == 1) {
			statusIcon.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);

		} else if (mission.getStatus() == 4) {
			statusIcon.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(String.format(this.getResources().getString(ResourceIds.StringRes.welfare_mission_time_format),
					formatTime(mission.getTime().longValue())));
			// The cast requires the button background from the layout to be a GradientDrawable; it
			// is changed in place with a 1 px stroke and a white fill.
			GradientDrawable bg = (GradientDrawable) actionButton.getBackground();
			// A next status of 1 gives the grey stroke, grey text and inactive label; any other
			// value gives the orange look and the active label.
			bg.setStroke(1, Color.parseColor(mission.getNextStatus() == 1 ? "#A7A8A9" : "#F97D31"));
			bg.setColor(Color.WHITE);
			// setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				actionButton.setBackground(bg);
			} else {
				actionButton.setBackgroundDrawable(bg);
			}
			actionButton.setText(this.getResources().getString(
					mission.getNextStatus() == 1 ? ResourceIds.StringRes.welfare_mission_action_inactive
							: ResourceIds.StringRes.welfare_mission_action_active));
			actionButton.setTextColor(Color.parseColor(mission.getNextStatus() == 1 ? "#A7A8A9" : "#F97D31"));
		}
	}

	public final void showUnfinishedButton() {
		// Gives the button the same grey stroke, text colour and inactive label that updateStatus
		// uses when the next status is 1; the fill colour is left as it was.
		GradientDrawable bg = (GradientDrawable) actionButton.getBackground();
		bg.setStroke(1, Color.parseColor("#A7A8A9"));
		actionButton.setBackgroundDrawable(bg);
		actionButton.setText(this.getResources().getString(ResourceIds.StringRes.welfare_mission_action_inactive));
		actionButton.setTextColor(Color.parseColor("#A7A8A9"));
	}

	/**
	 * Wraps the placeholder word "type" in an IconSpan so the whole word is drawn as the reward
	 * icon; codes 1 to 6 pick their own drawable and any other code falls back to the type-6
	 * drawable.
	 */
	private static SpannableString buildTypeSpan(Context context, int type) {
		int drawableId;
		switch (type) {
		case 1:
			drawableId = ResourceIds.Drawable2.welfare_reward_type1;
			break;
		case 2:
			drawableId = ResourceIds.Drawable2.welfare_reward_type2;
			break;
		case 3:
			drawableId = ResourceIds.Drawable2.welfare_reward_type3;
			break;
		case 4:
			drawableId = ResourceIds.Drawable2.welfare_reward_type4;
			break;
		case 5:
			drawableId = ResourceIds.Drawable2.welfare_reward_type5;
			break;
		case 6:
			drawableId = ResourceIds.Drawable2.welfare_reward_type6;
			break;
		default:
			drawableId = ResourceIds.Drawable2.welfare_reward_type6;
			break;
		}
		IconSpan span = new IconSpan(context, drawableId);
		span.prepare();
		SpannableString str = new SpannableString("type");
		// EXCLUSIVE_EXCLUSIVE keeps text appended after the span, such as "+ ", outside of it.
		str.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	/**
	 * Uses the same code-to-drawable mapping as buildTypeSpan but returns the resource id itself.
	 */
	private static int getRewardIconRes(int type) {
		int drawableId;
		switch (type) {
		case 1:
			drawableId = ResourceIds.Drawable2.welfare_reward_type1;
			break;
		case 2:
			drawableId = ResourceIds.Drawable2.welfare_reward_type2;
			break;
		case 3:
			drawableId = ResourceIds.Drawable2.welfare_reward_type3;
			break;
		case 4:
			drawableId = ResourceIds.Drawable2.welfare_reward_type4;
			break;
		case 5:
			drawableId = ResourceIds.Drawable2.welfare_reward_type5;
			break;
		case 6:
			drawableId = ResourceIds.Drawable2.welfare_reward_type6;
			break;
		default:
			drawableId = ResourceIds.Drawable2.welfare_reward_type6;
			break;
		}
		return drawableId;
	}

	/**
	 * Formats epoch milliseconds as month, day, hour and minute in the default time zone and
	 * locale, so 0 gives "01月01日 00:00" under UTC; on an exception the result is null.
	 */
	private static String formatTime(long time) {
		String timeValue = null;
		try {
			Date date = new Date(time);
			String pattern = "MM月dd日 HH:mm";
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			timeValue = df.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeValue;
	}

	public final void setActionClickListener(OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}
}
