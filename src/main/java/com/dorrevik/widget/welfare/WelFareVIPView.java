/*
 * A linear-layout card that inflates its own layout, binds a title, a network image and a
 * description, and fills all three from a WelFareVipModelTO in bindData. The image view is also
 * exposed so callers can reach it directly or attach a click handler. Every public method relies
 * on the child lookups made in the constructor.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareVipModelTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public class WelFareVIPView extends LinearLayout {

	private TextView titleView;
	private NetworkImageView image;
	private TextView descView;

	/** @构造方法 */
	public WelFareVIPView(Context context) {
		this(context, null);
	}

	public WelFareVIPView(Context context, AttributeSet attrs) {
		// Passes -1 as the default style; both shorter constructors end up in the three-argument
		// one.
		this(context, attrs, -1);
	}

	public WelFareVIPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's children here, which initViews
		// then finds by id.
		inflater.inflate(ResourceIds.Layout.welfare_vip_view, this);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(ResourceIds.Id.welfare_vip_title);
		image = (NetworkImageView) findViewById(ResourceIds.Id.welfare_vip_image);
		descView = (TextView) findViewById(ResourceIds.Id.welfare_vip_desc);
	}

	/**
	 * vip must be non-null; defaultImageId is passed to Util.loadNetImage with the URL.
	 */
	public final void bindData(WelFareVipModelTO vip, int defaultImageId) {
		titleView.setText(vip.getTitle());
		descView.setText(vip.getDescription());
		Util.loadNetImage(getContext(), image, vip.getImageUrl(), defaultImageId);
	}

	public final NetworkImageView getImage() {
		// Returns the view instance bound in the constructor, so changes made through it appear in
		// this card.
		return image;
	}

	public final void setImageClickListener(OnClickListener listener) {
		image.setOnClickListener(listener);
	}
}
