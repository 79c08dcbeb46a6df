package com.ralnerex.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: Robolectric's own TabHost shadow fakes tabs, so no tab's activity would start.
 * This empty shadow lets the real TabHost code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
