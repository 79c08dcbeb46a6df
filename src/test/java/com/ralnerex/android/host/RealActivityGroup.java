package com.ralnerex.android.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: Robolectric's ActivityGroup shadow starts no child activity; this empty shadow lets
 * the real LocalActivityManager path run.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentKeepingActivity {
}
