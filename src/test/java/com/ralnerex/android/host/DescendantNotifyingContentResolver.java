package com.ralnerex.android.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Host setup: on Android a change notified on a URI also reaches the observers registered on the
 * URIs below it (ContentService walks every child node past the notified path); Robolectric's
 * resolver notifies only the same path and its ancestors. This one adds the observers below.
 */
@Implements(ContentResolver.class)
public class DescendantNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(final Uri uri, final ContentObserver observer, final int flags) {
        super.notifyChange(uri, observer, flags);
        final List<Object> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (final Object entry : entries) {
            final Uri registered = ReflectionHelpers.getField(entry, "uri");
            final ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
            if (registeredObserver != observer && String.valueOf(registered.getAuthority()).equals(uri.getAuthority())
                    && registered.getPath() != null && registered.getPath().startsWith(uri.getPath() + "/")) {
                registeredObserver.dispatchChange(false, uri);
            }
        }
    }
}
