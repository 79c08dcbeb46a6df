package com.ralnerex.android.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real TabActivity code run (see {@link RealTabHost}).
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
