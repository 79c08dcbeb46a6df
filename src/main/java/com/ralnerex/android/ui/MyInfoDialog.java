/*
 * Dialog that shows and edits the current account's screen name, online status, custom status
 * message and display photo. onStart registers it as an account listener and a full-image cache
 * observer and refreshes the fields, and onStop unregisters both. Account events go to the
 * activity's UI thread as AccountEventTask; cache put or remove events for the account's picture
 * key post a ProgressHideTask. The photo view doubles as the loading flag: while it holds an
 * AnimationDrawable, the photo counts as loading. initViews must run before any method that
 * touches the view fields.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.ui2.InputValidator;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.util.Validator.Validation;

public final class MyInfoDialog extends Dialog implements View.OnClickListener, CacheObserver, AccountListener {
    /**
     * Bundle keys for the loading state, screen-name text, status spinner position and custom
     * status text, written in onSaveInstanceState and read in onRestoreInstanceState.
     */
    private static final String SAVED_DP_SPINNER = "com.ralnerex.android.ui.MyInfoDialog.SAVED_DP_SPINNER";
    private static final String SAVED_SCREENFIELD = "com.ralnerex.android.ui.MyInfoDialog.SAVED_SCREENFIELD";
    private static final String SAVED_STATUS = "com.ralnerex.android.ui.MyInfoDialog.SAVED_STATUS";
    private static final String SAVED_CUSTOM_STATUS = "com.ralnerex.android.ui.MyInfoDialog.SAVED_CUSTOM_STATUS";

    /**
     * Parent activity, used to post work onto its UI thread and to start the photo picker.
     */
    private final Activity activity;
    private ImageView photoView;
    /**
     * Animation put into the photo view while a new picture is pending; its presence there is what
     * isPhotoLoading checks.
     */
    private AnimationDrawable loadingAnimation;
    private InputValidator screenNameValidator;
    private EditText screenNameField;
    private Spinner statusSpinner;
    private EditText customStatusField;
    private TextView placeholderText;

    public MyInfoDialog(Activity parent) {
        super(parent);

        this.activity = parent;

        Window window = getWindow();
        // The no-title feature must be requested before any content is set, so it happens here and
        // not in initViews.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        screenNameValidator = new InputValidator(parent);
        // The cast assumes the platform sync drawable is an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) parent.getResources().getDrawable(android.R.drawable.ic_popup_sync);
    }

    /**
     * With inProgress true, shows the loading animation and hides the placeholder label. Otherwise
     * it shows the account's picture from the full-image cache, or the default picture when the
     * key is null or the cache has no bitmap.
     */
    final void updatePhoto(boolean inProgress) {
        if (inProgress) {
            // CENTER keeps the animation at its own size instead of stretching it.
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            photoView.setImageDrawable(loadingAnimation);
            placeholderText.setVisibility(View.GONE);
            // Restarting makes the animation run from its first frame.
            restartSpinner();
        } else {
          // The account's status message serves as the cache key for the photo.
          String photoUrl = AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getStatusMessage();

          // FIT_XY stretches the picture to fill the view.
          photoView.setScaleType(ImageView.ScaleType.FIT_XY);
          Bitmap photoBitmap = null;
          if (photoUrl != null) {
              photoBitmap = AppControl.getInstance().getDataStore().getFullImageCache().getBitmap(photoUrl);
          }
          if (photoBitmap != null) {
              photoBitmap = getRoundBitmap(photoBitmap);
              photoView.setImageBitmap(photoBitmap);
          } else {
              photoView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_dp));
          }
          photoView.invalidate();
          placeholderText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a copy of the bitmap with its bottom corners rounded.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap) {
        // Draws a filled round-rect shape into a mask, then draws that mask over a copy of the
        // picture with DST_IN, which keeps picture pixels only where the mask is opaque.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius is 6 density-independent pixels, e.g. 12 px at density 2.0.
        float radius = getContext().getResources().getDisplayMetrics().density * 6.0F;
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two bottom corners are rounded.
        float[] radii = {0.0F, 0.0F, 0.0F, 0.0F, radius, radius, radius, radius};
        Shape shape = new RoundRectShape(radii, null, null);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
        // ARGB_8888 gives the mask an alpha channel, and pixels outside the shape stay fully
        // transparent.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        shape.resize(width, height);
        shape.draw(maskCanvas, maskPaint);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        // The source is drawn into a new bitmap, so the input bitmap's pixels are not changed.
        resultCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Paint xferPaint = new Paint();
        xferPaint.setXfermode(xfermode);
        resultCanvas.drawBitmap(mask, 0.0F, 0.0F, xferPaint);
        // The mask is freed at once; the input bitmap is not recycled, so the caller keeps
        // ownership of it.
        mask.recycle();
        return result;
    }

    /**
     * Copies the current account's custom message, username and online status into the fields and
     * clears any screen-name error. Does nothing when there is no current account.
     */
    final void refreshFields() {
        EAccount account = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        if (account != null) {
            customStatusField.setText(account.getCustomMessage());
            screenNameField.setText(AppControl.getInstance().getAccountControl().getUsername());
            screenNameField.setError(null);
            // A running loading animation is not replaced by the stored picture.
            if (!isPhotoLoading()) {
                updatePhoto(false);
            }
            findViewById(R.id.ml_progressbar).setVisibility(View.VISIBLE);

            Resources resources = getContext().getResources();
            // The spinner position is the index of the account's status code in the onlinestatus
            // string array; if no entry matches, the selection is left unchanged.
            String[] statusArray = resources.getStringArray(R.array.onlinestatus);

            for (int i = 0; i < statusArray.length; i++) {
                if (statusArray[i].equals(account.getOnlineStatus().getCode())) {
                    statusSpinner.setSelection(i);

                    break;
                }
            }
        }
    }

    /**
     * Stops and then starts the animation so it runs again from its first frame; has no effect
     * unless the photo is loading.
     */
    private void restartSpinner() {
        if (isPhotoLoading()) {
            AnimationDrawable drawable = (AnimationDrawable) photoView.getDrawable();
            drawable.stop();
            drawable.start();
        }
    }

    /**
     * Handle picture update events.
     *
     * @param pictureId Picture id of the key which updated
     */
    private void handlePictureUpdate(String pictureId) {
        // getInstance may throw IllegalStateException when the control is not available; the cache
        // event is then dropped.
        AppControl appControl = null;
        try {
            appControl = AppControl.getInstance();
        } catch (IllegalStateException ex) {
            // Control not available; the update is ignored.
        }

        if (appControl != null) {
            EAccount account = appControl.getAccountControl().getCurrentAccountInfo();
            // Only a change to the key equal to the account's status message (the photo key)
            // matters. The update is posted to the UI thread because Android views may only be
            // touched there.
            if (account != null && pictureId.equals(account.getStatusMessage())) {
                activity.runOnUiThread(new ProgressHideTask(this));
            }
        }
    }

    /**
     * True exactly while the photo view holds the loading animation.
     */
    final boolean isPhotoLoading() {
        return photoView.getDrawable() instanceof AnimationDrawable;
    }

    public final void initViews() {
        // The content view is set here and not in the constructor. Callers must call this before
        // showing or restoring the dialog, because the view fields stay null until then.
        setContentView(R.layout.settings_account_dialog);

        findViewById(R.id.displayphoto_button).setOnClickListener(this);

        photoView = (ImageView) findViewById(R.id.displayphoto);
        placeholderText = (TextView) findViewById(R.id.label_photo_placeholder);
        screenNameField = (EditText) findViewById(R.id.screenname_field);
        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        customStatusField = (EditText) findViewById(R.id.customstatus_field);

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Called for each account event; the work is posted as an AccountEventTask to the activity's
     * UI thread.
     */
    @Override
    public final void onAccountEvent(AccountEvent event) {
        final String debugMessage = "stateChanged() called :: " +
                                    "event --> " + event.getType();

        activity.runOnUiThread(new AccountEventTask(this, event));
    }

    @Override
    public final void onPut(String key) {
        // Additions to the cache may change which picture should show, so they go through
        // handlePictureUpdate.
        handlePictureUpdate(key);
    }

    @Override
    public final void onRemove(String key) {
        // Removals go through the same check as additions.
        handlePictureUpdate(key);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Dismissing also removes every view under the content frame, so a later show needs
        // initViews again to rebuild them.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        vg.removeAllViews();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.displayphoto_button:
                Intent pictureIntent = new Intent(activity, DisplayPhotoPickerActivity.class);
                // The picker is started for a result with request code 1333, which comes back to
                // the activity; this dialog is dismissed at once.
                activity.startActivityForResult(pictureIntent, 1333);
                // If launching the DisplayPhotoPickerActivity, close this dialog.
                dismiss();
                break;
            case R.id.ok_button:
                // screenName stays null only when the field text is null, and then name validation
                // and update are skipped; customStatus defaults to empty.
                String screenName = null;
                if (screenNameField.getText() != null) {
                    screenName = screenNameField.getText().toString().trim();
                }

                String customStatus = "";
                if (customStatusField.getText() != null) {
                    customStatus = customStatusField.getText().toString().trim();
                }

                String[] statusArray = getContext().getResources().getStringArray(R.array.onlinestatus);
                // The spinner position indexes the same onlinestatus array that refreshFields
                // matches against, so the spinner entries and that array must stay in the same
                // order.
                OnlineStatus status = OnlineStatus.getOnlineStatusWithCode(statusArray[statusSpinner.getSelectedItemPosition()]);

                if (screenName != null) {
                    // A blank name puts the validator's error on the field and breaks out of the
                    // switch, which leaves the dialog open with nothing saved.
                    Validation result = screenNameValidator.validateNotBlank(screenName);
                    if (!result.isValid()) {
                        screenNameField.setError(result.getError());
                        break;
                    } else {
                        AppControl.getInstance().getAccountControl().setScreenName(screenName);
                    }
                }

                // The status and custom message are sent even when no screen name was sent.
                AppControl.getInstance().getAccountControl().setStatus(status, customStatus);

                // Both OK and Cancel tell the UI control that no dialog is showing before
                // dismissing.
                AppControl.getInstance().getUiControl().setDialogShowing(false);
                dismiss();
                break;
            case R.id.cancel_button:
                AppControl.getInstance().getUiControl().setDialogShowing(false);
                dismiss();
                break;
        }
    }

    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The order matters: the loading state is restored first so refreshFields keeps the
        // animation. refreshFields then loads account data, and last the saved texts and spinner
        // position overwrite the account values.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(SAVED_DP_SPINNER, false)) {
                updatePhoto(true);
            }
            refreshFields();

            String screenNameFieldSaved = savedInstanceState.getString(SAVED_SCREENFIELD);
            if (screenNameFieldSaved != null) {
                screenNameField.setText(screenNameFieldSaved);
            }

            Integer statusSpinnerSaved = savedInstanceState.getInt(SAVED_STATUS);
            if (statusSpinnerSaved != null) {
                statusSpinner.setSelection(statusSpinnerSaved);
            }

            String customFieldSaved = savedInstanceState.getString(SAVED_CUSTOM_STATUS);
            if (customFieldSaved != null) {
                customStatusField.setText(customFieldSaved);
            }
        }
    }

    @Override
    public final Bundle onSaveInstanceState() {
        // Saves the loading flag, both text fields and the spinner position under the SAVED_*
        // keys.
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean(SAVED_DP_SPINNER, isPhotoLoading());
        bundle.putString(SAVED_SCREENFIELD, screenNameField.getText().toString());
        bundle.putString(SAVED_CUSTOM_STATUS, customStatusField.getText().toString());
        bundle.putInt(SAVED_STATUS, statusSpinner.getSelectedItemPosition());
        return bundle;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Each start logs a my-info dialog event.
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.DLG_MY_INFO);

        // These registrations pair with the removals in onStop, so events arrive only while the
        // dialog is started.
        AppControl.getInstance().getAccountControl().addAccountListener(this);
        AppControl.getInstance().getDataStore().getFullImageCache().addListener(this);

        refreshFields();
    }

    @Override
    protected final void onStop() {
        // A ControlStateException from the control lookup is swallowed so that super.onStop still
        // runs.
        try {
            AppControl.getInstance().getAccountControl().removeAccountListener(this);
            AppControl.getInstance().getDataStore().getFullImageCache().removeListener(this);
        } catch (ControlStateException e) {
            //Do nothing
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // The animation is restarted on any focus change, whether gained or lost.
        if (isPhotoLoading()) {
            restartSpinner();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
