package com.ralnerex.android;

/**
 * Predefined error types.
 */
public enum FlurryLogger$ErrorType {
    /** No activity found when starting the market. */
    MRKT_NO_ACT_ON_START_MARKET
}
