package com.ralnerex.android;

/**
 * Resource descriptor class.
 */
public final class R {
}
