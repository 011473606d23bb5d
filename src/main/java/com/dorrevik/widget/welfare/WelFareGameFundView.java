/*
 * A linear-layout widget that inflates its own layout, finds a title text and a network image
 * inside it, and lets callers load a fund's image URL into that image or attach a click handler to
 * it. The child lookups run once in the constructor, so the layout must contain both ids before
 * any public method is used.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareFundModelTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public class WelFareGameFundView extends LinearLayout {

	private TextView titleView;
	private NetworkImageView image;

	/** @构造方法 */
	public WelFareGameFundView(Context context) {
		this(context, null);
	}

	public WelFareGameFundView(Context context, AttributeSet attrs) {
		// Passes -1 as the default style; both shorter constructors end up in the three-argument
		// one.
		this(context, attrs, -1);
	}

	public WelFareGameFundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's children here, which bindViews
		// then searches by id.
		inflater.inflate(ResourceIds.Layout.welfare_game_fund_view, this);
		bindViews();
	}

	/** @绑定布局上的控件 */
	private void bindViews() {
		titleView = (TextView) findViewById(ResourceIds.Id.welfare_game_fund_title);
		image = (NetworkImageView) findViewById(ResourceIds.Id.welfare_game_fund_image);
	}

	public final void loadImage(WelFareFundModelTO fund, int defaultImageId) {
		// fund must be non-null; its URL and the fallback drawable id go to Util.loadNetImage with
		// this view's context.
		Util.loadNetImage(getContext(), image, fund.getImageUrl(), defaultImageId);
	}

	public final NetworkImageView getImage() {
		return image;
	}

	public final void setImageClickListener(OnClickListener listener) {
		image.setOnClickListener(listener);
	}
}
