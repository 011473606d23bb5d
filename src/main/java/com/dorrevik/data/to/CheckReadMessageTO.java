package com.dorrevik.data.to;

/**
 * The answer to a message's read report.
 */
public class CheckReadMessageTO extends BaseTO {
}
