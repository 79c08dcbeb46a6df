package com.ralnerex.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real TabHost.TabSpec code run (see {@link RealTabHost}).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
