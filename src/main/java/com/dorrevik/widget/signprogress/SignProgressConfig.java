/*
 * Holds plain data read by PZProgress; the arrays are parallel and indexed by node.
 */
package com.dorrevik.widget.signprogress;

/**
 * 签到进度配置类
 *
 */
public final class SignProgressConfig
{
	public int count;
	/** 每个节点的节点值 */
	public int[] positions;
	/** 可以点的按钮 */
	public boolean[] focusFlags;
	/** 已打开的按钮 */
	public boolean[] claimedFlags;
	/** 进度 */
	public int progress;
	public String[] rewardNames;
	public String[] rewardIcons;
	public String[] rewardTexts;
}
