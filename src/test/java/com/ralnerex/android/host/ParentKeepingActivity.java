package com.ralnerex.android.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: Robolectric's Activity shadow answers getParent() from a field of its own, so a
 * child activity started by an ActivityGroup has no parent. This one answers the parent that
 * Activity.attach set.
 */
@Implements(Activity.class)
public class ParentKeepingActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        final Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }
}
