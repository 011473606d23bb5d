/*
 * A linear-layout section that lists missions. bindData hides the whole section when the count is
 * zero; otherwise it fills the title and an HTML summary and creates one WelFareMissionItem per
 * mission, keeping the rows in items by position. Clicking a status-1 row first posts a check
 * request while the fragment shows loading. Other row clicks and action-button clicks report the
 * row index to a MissionActionListener, and clicks made before setActionListener are dropped.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareMissionModelTO;
import com.dorrevik.data.to.WelFareMissionStatusTO;
import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WelFareMissionView extends LinearLayout {

	private TextView titleView;
	private TextView summaryView;
	private LinearLayout itemContainer;
	private List<WelFareMissionItem> items;
	private BaseFragment fragment;

	/** @构造方法 */
	public WelFareMissionView(BaseFragment fragment, Context context) {
		// Only this constructor sets fragment, which the status-1 click path calls to show and
		// hide loading.
		this(context, null);
		this.fragment = fragment;
	}

	public WelFareMissionView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public WelFareMissionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// items keeps rows in mission order so showItemUnfinished can reach a row by index.
		items = new ArrayList<WelFareMissionItem>();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceIds.Layout.welfare_mission_view, this);
		initViews();
	}

	/** @绑定布局上的控件 */
	private void initViews() {
		this.titleView = (TextView) findViewById(ResourceIds.Id.welfare_mission_title);
		this.summaryView = (TextView) findViewById(ResourceIds.Id.welfare_mission_summary);
		this.itemContainer = (LinearLayout) findViewById(ResourceIds.Id.welfare_mission_container);
	}

	public final void bindData(WelFareMissionModelTO data) {
		// A zero count hides the section and adds no rows, even when the mission list is not
		// empty.
		if (data.getCount() == 0) {
			this.setVisibility(View.GONE);
		} else {
			titleView.setText(data.getTitle());
			// The count is inserted into a format resource and the result is parsed as HTML, so
			// markup in the resource styles the summary.
			summaryView.setText(Html.fromHtml(String.format(this.getResources().getString(ResourceIds.StringRes.welfare_mission_summary_format), data.getCount())));
			// Rows are appended to itemContainer and items without clearing rows from an earlier
			// call.
			for (int i = 0; i < data.getMissions().size(); i++) {
				final WelFareMissionTO mission = data.getMissions().get(i);
				WelFareMissionItem item = new WelFareMissionItem(getContext());
				// The final copy of i lets the anonymous listeners keep this row's position.
				final int index = i;
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserTO userTO = Util.getUserTO(getContext());
						// Status 1 checks the mission on the server first; other statuses go
						// straight to onItemClick, except status 4, which reports nothing.
						if (mission.getStatus() == 1) {
							// 检查任务
							fragment.showLoading();
							Uri checkUri = SdkUrlBuilder.buildCheckMissionUri(getContext(), userTO.getUserId(),
									userTO.getToken(), mission.getId());
							JsonRequest<WelFareMissionStatusTO> request = new JsonRequest<WelFareMissionStatusTO>(Request.Method.POST, checkUri.toString(),
									new Response.Listener<WelFareMissionStatusTO>() {

										@Override
										public void onResponse(WelFareMissionStatusTO response) {
											fragment.hideLoading();
											// A 200 status code reports the click, with status 4
											// filtered again; any other code shows a toast saying
											// the task is done and the reward arrives within five
											// minutes.
											if (response.getStatusCode() == 200L) {
												if (listener != null && mission.getStatus() != 4) {
													listener.onItemClick(index);
												}
											} else {
												Toast.makeText(getContext(), "您已完成任务，奖励将在五分钟内完成发放！",
														Toast.LENGTH_SHORT).show();
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											// On a network error the loading state is cleared and
											// a toast asks the user to check the network.
											error.printStackTrace();
											fragment.hideLoading();
											Toast.makeText(getContext(), "查看任务信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
										}
									}, null, WelFareMissionStatusTO.class);
							// The request is queued and runs asynchronously; loading stays visible
							// until one of the two callbacks runs.
							RequestManager.addRequest(getContext(), request);
						} else if (listener != null && mission.getStatus() != 4) {
							listener.onItemClick(index);
						}
					}
				});
				item.setActionClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onButtonClick(index);
						}
					}
				});
				item.setMission(mission);

				// Only the last row hides its cover.
				if (i == data.getMissions().size() - 1) {
					item.hideCover();
				}
				items.add(item);
				itemContainer.addView(item);
			}
		}
	}

	public final void showItemUnfinished(int index){
		// index is a position in items; an index outside that list throws.
		items.get(index).showUnfinishedButton();
	}

	public final void setSummaryClickListener(OnClickListener listener) {
		this.summaryView.setOnClickListener(listener);
	}

	private MissionActionListener listener;

	public final void setActionListener(MissionActionListener listener) {
		this.listener = listener;
	}

	public interface MissionActionListener {
		public void onItemClick(int index);

		public void onButtonClick(int index);
	}
}
