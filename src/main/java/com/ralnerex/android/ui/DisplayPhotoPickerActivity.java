/*
 * Picks a display picture on top of PhotoPickerActivity. Gallery and camera intents ask for a 200
 * by 200 output. A result larger than that is sent to a system crop activity when one resolves.
 * Otherwise it goes straight to the base class's handleResult. The image is read back as a square
 * JPEG, and a preview dialog lets the user accept, reject or cancel it through listeners that get
 * this activity.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Tells user to choose a display photo.
 * 
 */
public final class DisplayPhotoPickerActivity extends PhotoPickerActivity {
  /** Desired width and height of the image to set as display picture. */
  private final int outputX = 200, outputY = 200;

  /**
   * The base class receives the analytics event type and the prompt string it shows the user.
   */
  public DisplayPhotoPickerActivity() {
    super(EventType.SET_DISPLAY_PICTURE, R.string.prompt_set_display_photo);
  }

  /**
   * Decodes the bytes from getImageData into a Drawable. The stream is closed in the finally block
   * even when decoding throws. onCreateDialog checks that the data is non-null before calling
   * this.
   */
  private ImageView createAvatarView(final Activity activity) {
    final ImageView imageView = new ImageView(activity.getBaseContext());
    final ByteArrayInputStream input = new ByteArrayInputStream(getImageData());
    try {
      final Drawable avatar = Drawable.createFromStream(input, "avatar");
      imageView.setImageDrawable(avatar);
    } finally {
      StreamUtils.closeInput(input);
    }
    return imageView;
  }

  @Override
  protected final void onImageReady() {
    // Dialog id 34 is the one onCreateDialog builds the preview for.
    showDialog(34);
  }

  @Override
  protected final void onPickError(final Exception e) {
    // Logs and shows a toast first, then delegates so the base class's own error handling still
    // runs.
    Log.e("DisplayPhotoPickerActivity", "Could not set display picture.", e);
    AndroidUtils.showToastText(this, "Cannot set display picture.", Toast.LENGTH_SHORT, true);
    super.onPickError(e);
  }

  @Override
  protected final byte[] readImage(final Uri imageUri) {
    byte[] result = null;
    try {
      // Only outputX is passed, so the square side is 200; on IOException the error is logged and
      // null is returned.
      result = BitmapUtils.loadSquareJpeg(getContentResolver(), imageUri, outputX);
    } catch (final IOException e) {
      Log.e("DisplayPhotoPickerActivity", "Could not get image to set.", e);
    }
    return result;
  }

  @Override
  protected final Intent createGalleryIntent() {
    // The gallery intent asks for a crop with a 200 by 200 output.
    return super.createGalleryIntent().putExtra("crop", "true").putExtra("outputX", outputX)
        .putExtra("outputY", outputY);
  }

  @Override
  protected final Intent createCameraIntent() {
    final Intent intent = super.createCameraIntent();
    // The camera intent gets the output size but no crop flag.
    intent.putExtra("outputX", outputX);
    return intent.putExtra("outputY", outputY);
  }

  @Override
  protected final void onNoData() {
    AndroidUtils.showToastText(this, "Cannot set display picture.", Toast.LENGTH_SHORT, true);
    super.onNoData();
  }

  @Override
  protected final void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // A cancel at any stage, including from the crop activity, runs onCancelled and then
    // cancelAndFinish.
    if (resultCode == RESULT_CANCELED) {
      onCancelled();
      cancelAndFinish();
      return;
    }
    Uri imageUri = null;
    switch (requestCode) {
      case 1:
      case 2:
        final String s = "handleResult: photo selected from gallery or camera" + data;
        // Prefers the Uri in the returned data; when the result carries none, the base class's
        // output Uri is used instead.
        final Uri source = data != null && data.getData() != null ? data.getData() : getOutputUri();
        imageUri = resolveUri(data, source);
        // Example: a 1024x768 pick under request code 1 is oversized, so a crop is started under
        // code 3. That later result takes the case 3 branch, skipping this check, and reaches
        // handleResult with imageUri still null.
        if (imageUri != null
            && BitmapUtils.isImageOversized(getContentResolver(), imageUri, outputX, outputY)) {
          final Intent cropIntent = new Intent("com.android.camera.action.CROP");
          cropIntent.setType("image/*");
          cropIntent.putExtra("crop", "true");
          cropIntent.putExtra("aspectX", 1);
          cropIntent.putExtra("aspectY", 1);
          cropIntent.putExtra("outputX", outputX);
          cropIntent.putExtra("outputY", outputY);
          cropIntent.setData(imageUri);
          // If no activity can handle the crop intent, control falls through to handleResult with
          // the uncropped Uri.
          if (AndroidUtils.isIntentResolvable(this, cropIntent)) {
            startActivityForResult(cropIntent, requestCode == 1 ? 3 : 4);
            return;
          }
        }
        break;
      case 3:
      case 4:
        break;
      default:
        // Any other request code is ignored and handleResult is not called.
        return;
    }
    handleResult(requestCode, data, imageUri);
  }

  @Override
  protected final Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
      case 34:
        // The UI control's dialog-showing flag is set as soon as building dialog 34 starts, before
        // the data check.
        AppControl.getInstance2().getUiControl().setDialogShowing(true);
        final byte[] data = getImageData();
        // With no image data, no preview dialog is created for this id.
        if (data == null) {
          return null;
        }
        try {
          final ImageView avatarView = createAvatarView(this);
          dialog = new AlertDialog.Builder(this).setTitle(R.string.display_photo_preview_title)
              .setView(avatarView).setPositiveButton(R.string.ok, new PickerAcceptListener(this))
              .setNegativeButton(R.string.cancel, new PickerNotAcceptedListener(this))
              .setOnCancelListener(new PickerCancelListener(this)).create();
          return dialog;
        } catch (final Exception e) {
          onPickError(e);
        }
        // on failure, fall back to the default dialog handling
      default:
        // Other ids, and id 34 after a caught failure, are built by the base class.
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
}
