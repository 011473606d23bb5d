/*
 * Check-in progress bar: inflates a layout holding a ProgressBar and three GiftViews found by tag,
 * and adds a floating label. setConfig must come before start(); it sets the bar maximum to the
 * last node position and builds one GiftItem per node. start() waits for layout, then derives a
 * pixel-per-step width. With it, start() places a CircleNodeView for each position, binds the
 * gifts, and slides the label to the current progress. Gift clicks come back through onGiftClick
 * and are forwarded with the gift's index.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.DisplayUtil;
import com.dorrevik.util.ResourceIds;

public class PZProgress extends RelativeLayout implements GiftView.GiftClickListener
{
	private static final String TAG = "PZProgress";

	private View contentView;
	
	
	private OnFinishListener finishListener;
	private OnGiftClickListener giftClickListener;
	
	private ProgressBar progressBar;
	private TextView label;
	/**
	 * Keys 0–2 are the three GiftViews, and start() pairs them with config.positions by order;
	 * giftInfos uses the same keys.
	 */
	private SparseArray<GiftView> gifts = new SparseArray<GiftView>();
	private SparseArray<GiftView.GiftItem> giftInfos = new SparseArray<GiftView.GiftItem>();
	private SignProgressConfig config;
	/**
	 * Pixels per progress unit, set only in start()'s posted runnable by integer division; for
	 * example, a 600px bar with max 7 gives 85, and the remainder is lost.
	 */
	private int unitWidth;
	/** TextView的宽度 */
	private int labelWidth;
	/**
	 * Serves both as the node circle radius in createNode and as the horizontal offset added to
	 * each gift's touch X.
	 */
	private int nodePadding = 0;

	public interface OnFinishListener
	{
		public void onFinish();
	}

	public interface OnGiftClickListener
	{
		public void onGiftClick(GiftView gift, int index);
	}

	public PZProgress(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	private PZProgress(Context context)
	{
		this(context, null);
	}

	public PZProgress(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	private void initViews(Context context)
	{
		// 填充布局文件
		contentView = LayoutInflater.from(context).inflate(ResourceIds.Layout.pzProgress, this, true);
		// 获取view的引用
		progressBar = (ProgressBar) findViewWithTag("pz_pb");
		// 创建吐司
		label = (TextView) LayoutInflater.from(context).inflate(ResourceIds.Layout.pzProgressLabel, new FrameLayout(getContext()), false);
		gifts.put(0, (GiftView) findViewWithTag("gift_1"));
		gifts.put(1, (GiftView) findViewWithTag("gift_2"));
		gifts.put(2, (GiftView) findViewWithTag("gift_3"));
		// node padding; 节点的padding,这边定义为8dp
		nodePadding = DisplayUtil.dpToPx(8);
		// add label
		addView(label);
	}

	private void setFinishListener(OnFinishListener finishListener)
	{
		this.finishListener = finishListener;
	}

	public final void setGiftClickListener(OnGiftClickListener giftClickListener)
	{
		this.giftClickListener = giftClickListener;
	}

	/**
	 * 设置config
	 * @param config
	 */
	public final void setConfig(SignProgressConfig config)
	{
		this.config = config;
		int[] positions = config.positions;
		// The last position becomes the maximum, so it is treated as the largest; for positions
		// {1, 3, 7} the bar runs 0–7.
		this.progressBar.setMax(positions[positions.length-1]);
		int len = positions.length;
		GiftView.GiftItem info;
		// Every flag, icon and text array is read at index i, so each must be at least as long as
		// positions.
		for (int i=0; i<len; i++ )
		{
			info = new GiftView.GiftItem();
			// opened
			info.opened = config.claimedFlags[i];
			info.clickable = config.focusFlags[i];
			info.imageUrl = config.rewardIcons[i];
			info.idleText =  config.rewardNames[i];
			info.openText = config.rewardTexts[i];
			giftInfos.put(i, info);
		}
	}

	/**
	 * 必须有start方法
	 */
	public final void start()
	{
		// A zero last position is rejected here because it would be the divisor when unitWidth is
		// computed.
		if (config == null || config.positions[config.positions.length-1] == 0)
		{
			Log.e(TAG, "实体为null，或第三个节点为0");
			return;
		}
		// Posting defers the work until the bar has been laid out, so getMeasuredWidth returns its
		// real width.
		progressBar.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				int width = progressBar.getMeasuredWidth();
				unitWidth = width / config.positions[config.positions.length-1];
				// 添加间隙控件
				int i = 0;
				for (int position : config.positions)
				{
					CircleNodeView node = createNode(position);
					int[] pos = new int[2];
					node.getLocationInWindow(pos);
					GiftView gift = gifts.get(i);
					// 设置layout
					gift.setTouchX(pos[0] + nodePadding);
					gift.bindGift(giftInfos.get(i));
					// Only gifts marked clickable in focusFlags get this view as their click
					// listener, so only those reach onGiftClick.
					if(config.focusFlags[i])
					{
						gift.requestFocus();
						gift.setOnGiftClickListener(PZProgress.this);
					}
					i++;
				}
			}
		});
		// 更新进度
		label.post(new Runnable()
		{
			
			// The label's width is only known after layout, and updateProgress also uses
			// unitWidth, which the progress-bar runnable sets.
			@Override
			public void run()
			{
				// 吐司框的宽度，只能动态获取
				labelWidth = label.getMeasuredWidth();
				// 更新移动控件的显示
				updateProgress(config.progress);
			}
			
			
		});
		// 更新指向节点文字的箭头
		gifts.get(0).updatePointerPosition();
		// These calls run at once, not inside the posted runnables.
		gifts.get(1).updatePointerPosition();
		gifts.get(2).updatePointerPosition();
	}

	/**
	 * 获取进度
	 * @return
	 */
	private int getProgress()
	{
		return progressBar.getProgress();
	}

	/**
	 * 获取最大进度值
	 * @return
	 */
	private int getMax()
	{
		return progressBar.getMax();
	}

	/**
	 * 刷新控件移动的刷新，调用该方法前，progressBar与label的宽度必须是准确的
	 * @param progress
	 */
	private void updateProgress(int progress)
	{
		// start animation
		// label 开始的位置
		int startX = unitWidth*(progress-1) - labelWidth/2+DisplayUtil.dpToPx(5);
		// label 结束的位置
		final int endX = unitWidth*progress - labelWidth/2+DisplayUtil.dpToPx(5);
		// The label is centred on a step and shifted 5dp. With unitWidth 85, labelWidth 40 and 5dp
		// = 10px, progress 3 slides it from 85·2 − 20 + 10 = 160 to 255 − 20 + 10 = 245.
		ObjectAnimator animator;
		// For positive progress the label shows progress − 1 while sliding in from the previous
		// step, then switches to progress when the animation ends.
		if (progress>0)
		{
			label.setText(String.valueOf(progress-1));
			animator = ObjectAnimator.ofFloat(label, "translationX", startX, endX);
			animator.setDuration(600);
			animator.start();
			animator.addListener(new Animator.AnimatorListener()
			{
				
				@Override
				public void onAnimationStart(Animator animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// 动画结束后更新label的文字
					label.setText(String.valueOf(progress));
				}
				
				@Override
				public void onAnimationCancel(Animator animation)
				{
				}
			});
		}
		progressBar.setProgress(progress);
		// For progress 0 no animation runs, and the label sits at −labelWidth/2 + 5dp showing "0".
		label.setTranslationX(endX);
		if (progress<=0)
		{
			label.setText(String.valueOf(progress));
		}
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	private void setProgress(int progress)
	{
		// Values outside 0..max are only logged, and the config and display stay unchanged.
		if (progress>progressBar.getMax())
		{
			Log.e(TAG, "进度不能超过最大进度");
		}
		else if (progress<0) {
			Log.e(TAG, "进度不能小于0");
		}
		else 
		{
			// Stored back in the config so a later start() shows the same value.
			config.progress = progress;
			updateProgress(progress);
		}
		
	}

	/**
	 * 创建节点值.
	 * @param position
	 */
	private CircleNodeView createNode(int position)
	{
		// nodePadding is passed as the circle radius. The size of 2 × radius + 2dp matches
		// CircleNodeView's 1dp padding on each side.
		CircleNodeView node = new CircleNodeView(getContext(), nodePadding);
		int nodeSize = nodePadding*2+DisplayUtil.dpToPx(2);
		int strokeWidth = DisplayUtil.dpToPx(1);
		node.setLayoutParams(new LayoutParams(nodeSize, nodeSize));
		final int measuredHeight = progressBar.getMeasuredHeight();
		float progressBarY = progressBar.getY();
		// Centres the node on the bar's vertical midpoint: bar Y + half its height − radius − 1dp.
		int nodeY = (int)(measuredHeight/2 + progressBarY - nodePadding - strokeWidth);
		// The node's X is its position in units times unitWidth, plus 1dp + 4dp.
		node.setTranslationX(unitWidth*position+strokeWidth+DisplayUtil.dpToPx(4));
		node.setTranslationY(nodeY);
		// 加入布局
		addView(node);
		return node;
	}

	@Override
	public final void onGiftClick(GiftView gift)
	{
		// 获取gift的位置
		int index = gifts.indexOfValue(gift);
		if (giftClickListener != null)
		{
			giftClickListener.onGiftClick(gift, index);
		}
	}
}
