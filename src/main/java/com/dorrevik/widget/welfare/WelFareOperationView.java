/*
 * A relative-layout panel that shows two large values, a count or remaining figure with its label,
 * an optional progress rate, and three buttons that share one click listener. bindData fills all
 * of these from a WelFareTO. Values longer than four digits are shortened by formatCount, the
 * count area switches on whether the count is positive, and the progress line is hidden when the
 * rate is exactly 1.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareTO;
import com.dorrevik.util.ResourceIds;

/*****************************************************************************
 * @类简介 福利页的运营中心模块
 * 
 ****************************************************************************/
public class WelFareOperationView extends RelativeLayout {

	private TextView topValue ;
	private TextView bottomValue ;
	private TextView countText;
	private TextView progressText;
	private TextView labelText;

	private TextView firstButton;
	private TextView secondButton;
	private TextView thirdButton;

	/** @构造方法 */
	public WelFareOperationView(Context context) {
		this(context, null);
	}

	public WelFareOperationView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public WelFareOperationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceIds.Layout.welfare_operation_view, this);
		initViews();
	}

	private void initViews() {
		topValue = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_top_value);
		bottomValue = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_bottom_value);
		countText = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_count);
		firstButton = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_first_button);
		secondButton = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_second_button);
		thirdButton = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_third_button);
		progressText = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_progress);
		labelText = (TextView) this.findViewById( ResourceIds.Id.welfare_operation_label);
	}

	public final void bindData(WelFareTO data) {
		this.topValue.setText(formatCount(String.valueOf(data.getTopValue())));
		this.bottomValue.setText(formatCount(String.valueOf(data.getBottomValue())));
		// A positive count is shown in red with the count label; zero or a negative count shows
		// the remaining value through a format string instead.
		if (data.getCount() > 0) {
			countText.setText(String.valueOf(data.getCount()));
			countText.setTextColor(Color.parseColor("#F3163A"));
			labelText.setText(this.getResources().getString(ResourceIds.StringRes.welfare_operation_label_count));
		} else {
			String text = String.format(this.getResources().getString(ResourceIds.StringRes.welfare_operation_count_format),
					String.valueOf(data.getRemaining()));
			Spannable spanText = new SpannableString(text);
			// The last four characters of the formatted text get a 30 px size and grey colour; the
			// text must be at least four characters long or setSpan throws.
			spanText.setSpan(new AbsoluteSizeSpan(30), text.length() - 4, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#7b7b7b")), text.length() - 4, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			countText.setText(spanText);
			labelText.setText(this.getResources().getString(ResourceIds.StringRes.welfare_operation_label_remaining));
		}
		// The float is compared exactly, so only a rate of exactly 1 hides the progress line.
		if (data.getRate() == 1f) {
			progressText.setVisibility(View.GONE);
		} else {
			progressText.setVisibility(View.VISIBLE);
			// The rate is scaled to a percentage and truncated: 0.85 gives 85.
			int progress = (int) (data.getRate() * 100);
			// Multiples of ten are divided by ten, so 0.8 gives 80 and then 8, while 0.85 stays
			// 85.
			progress = progress % 10 == 0 ? progress / 10 : progress;
			progressText.setText(String.format(this.getResources().getString(ResourceIds.StringRes.welfare_operation_rate_format), progress));
		}
	}

	/**
	 * The same listener goes on all three buttons, so it must tell them apart by the clicked view.
	 */
	public final void setButtonClickListener(OnClickListener listener) {
		firstButton.setOnClickListener(listener);
		secondButton.setOnClickListener(listener);
		thirdButton.setOnClickListener(listener);
	}

	/**
	 * 数值超过4位时简化为以"W"为单位显示，保留一位小数
	 */
	private static String formatCount(String original) {
		// For "123456" the first two characters "12" are kept and the next digit adds ".3", giving
		// "12.3W"; for "120456" that digit is '0', giving "12W". Later digits are dropped, not
		// rounded.
		String result = original;
		if (original.length() > 4) {
			result = original.substring(0, original.length() - 4);
			char decimal = original.charAt(original.length() - 4);
			if (decimal != '0') {
				result += "." + decimal;
			}
			result += "W";
		}
		return result;
	}
}
