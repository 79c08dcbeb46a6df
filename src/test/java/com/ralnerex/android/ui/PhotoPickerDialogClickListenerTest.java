/*
 * Checks that the photo chooser's listener maps item 0 to a camera capture started for result with
 * request code 1 and item 1 to a content picker with request code 2. External storage is marked
 * removed before the activity is built, and the camera intent must still be started in that state.
 */
package com.ralnerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The photo chooser lists the camera first and the gallery second; each item must start its own
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoPickerDialogClickListenerTest {

    @Test
    public void firstItemOpensTheCameraAndSecondTheGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // get() without setup returns the activity without running its lifecycle; the listener
        // uses it only to start activities for result.
        final SendPhotoPickerActivity activity = Robolectric.buildActivity(SendPhotoPickerActivity.class).get();
        final PhotoPickerDialogClickListener listener = new PhotoPickerDialogClickListener(activity);

        listener.onClick(null, 0);
        final ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        listener.onClick(null, 1);
        final ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // The gallery request is a wrapper whose EXTRA_INTENT holds the actual GET_CONTENT intent.
        final Intent picker = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    }
}
