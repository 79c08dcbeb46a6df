package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;

/**
 * This is the custom dialog that is created and shown when a user wishes to
 * "connect with Facebook".
 * 
 */
public final class FBConnectDialog extends Dialog {

  private Mode mode;

  private static final String SAVED_MODE = "com.ralnerex.android.ui.FBConnectDialog.SAVED_MODE";

  /**
   * Window features must be requested before any content is set. Content is set only in setMode,
   * so the constructor comes first.
   */
  public FBConnectDialog(final Context context) {
    super(context);

    // Fullscreen unless the display is in its default rotation
    if (getWindow().getWindowManager().getDefaultDisplay().getOrientation() != 0) {
      getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
    // Disable title
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * Set the dialog mode to something. The method will take care of transforming
   * the design accordingly.
   */
  public final void setMode(final Mode mode) {
    // Replaces the whole layout and rebinds its listeners. mode must not be null, because a switch
    // on a null enum throws NullPointerException.
    String s = "setMode(" + mode + ") called!";
    this.mode = mode;
    switch (mode) {
    case PROMO:
      setContentView(R.layout.connect_dialog_promo);
      final TextView fbPromoText = ((TextView) findViewById(R.id.fbPromoText));
      final String text = getContext().getString(R.string.fbconnect_promo_text);
      fbPromoText.setText(text);

      // show connect screen for promo
      findViewById(R.id.doConnect).setOnClickListener(new FacebookConnectAltClickListener(this));
      findViewById(R.id.dontConnect).setOnClickListener(new FacebookDismissAltClickListener(this));
      findViewById(R.id.connectDialogTitle).requestFocus();
      break;
    case EXPIRED_PERMISSIONS:
      setContentView(R.layout.connect_dialog_reauth);
      ((TextView) findViewById(R.id.fbPromoText)).setText(getContext()
          .getString(R.string.fbconnect_promo_text));
      findViewById(R.id.doAuth).setOnClickListener(new FacebookConnectClickListener(this));
      findViewById(R.id.standby).setOnClickListener(new FacebookDismissClickListener(this));
      findViewById(R.id.standbyTitle).requestFocus();
      break;
    default:
      break;
    }
  }

  @Override
  public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        // An IllegalStateException here is swallowed so that the back key still reaches the
        // default handling.
        AppControl.getInstance2().getUiControl().markSignedOut(true);
      } catch (IllegalStateException e) {
        // ignored
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onRestoreInstanceState(final Bundle icicle) {
    super.onRestoreInstanceState(icicle);
    if (icicle != null) {
      // valueOf throws for a missing or unknown name rather than returning null.
      final Mode mode = Mode.valueOf(icicle.getString(SAVED_MODE));
      String s = "onRestoreInstanceState called with --> " + mode;
      if (mode != null) {
        setMode(mode);
      }
    }
  }

  @Override
  public final Bundle onSaveInstanceState() {
    final Bundle ret = super.onSaveInstanceState();
    // setMode must have been called first. Otherwise mode is null and this throws.
    ret.putString(SAVED_MODE, mode.name());
    return ret;
  }

  /**
   * There are different modes that FBConnectDialog can show under. Each mode
   * produces a different design and influences the Facebook related options.
   * 
   */
  public enum Mode {
    /**
     * PROMO is shown initially when the user clicks on "Connect with
     * Facebook"
     */
    PROMO,

    /**
     * EXPIRED_PERMISSIONS is used when the user has logged into Facebook and its
     * token has expired. In this case we have to re-authorize the app before
     * accessing Facebook resources.
     */
    EXPIRED_PERMISSIONS;
  }

}
