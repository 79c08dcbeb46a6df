package com.evvario.mraid.adview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Custom subclass of WebChromeClient, in order to provide some configuration of our own.
 */
class AdChromeClient extends WebChromeClient {

    /** The AdViewCore (WebView) who is the parent of this AdChromeClient */
    final AdViewCore core;
    /** The view to put video or flash content in */
    View mCustomView;
    /** for rendering video or flash content */
    CustomViewCallback mCustomViewCallback;
    /** Contains and is the parent of the mCustomView */
    ViewGroup mCustomViewContainer;

    /**
     *
     * @param core The AdViewCore (WebView) who is the parent of this AdChromeClient
     */
    AdChromeClient(AdViewCore core) {
        this.core = core;
    }

    /**
     * Ask the user whether the ad may access geolocation.
     * @param origin The origin requesting geolocation permissions (URL)
     * @param callback The callback object for geolocation permissions
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        (new AlertDialog.Builder(core.getAdContext()))
        .setTitle("Location")
        .setMessage(origin + " would like to use your location.")
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants access for this request only; the third argument false means the
                        // choice is not retained, so the prompt returns next time.
                        callback.invoke(origin, true, false);
                    }
                })
        .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denies this request without retaining the choice.
                        callback.invoke(origin, false, false);
                    }
                })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog counts as a denial, so the callback is answered on
                        // every path.
                        callback.invoke(origin, false, false);
                    }
                })
        .create()
        .show();
    }

    /**
     * For when a video or flash content finishes playing.
     */
    @Override
    public void onHideCustomView() {
        // Nothing to hide when no custom view is showing, such as on a repeated call.
        if (mCustomView == null) return;
        mCustomView.setVisibility(View.GONE);
        // The container is always set by onShowCustomView whenever mCustomView is non-null.
        mCustomViewContainer.removeView(mCustomView);
        ((ViewGroup) core.getRootView()).removeView(mCustomViewContainer);
        // Cleared before the callback runs so that a later onShowCustomView is accepted.
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        // Shows the ad again after onShowCustomView hid it.
        core.setVisibility(View.VISIBLE);
        super.onHideCustomView();
    }

    /**
     * Gives the host application a chance to take control when an app calls the alert() javascript method.
     * @param view The WebView that is initiating the callback
     * @param url The url of the page requesting the dialog
     * @param message Message to be displayed in the window
     * @param result A JsResult to confirm that the user hit enter.
     * @return Whether or not the WebView was able to display a dialog. If false, WebView should display a dialog itself.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result){
        // The alert is answered at once, so the script continues without waiting; the message
        // appears only as a toast.
        result.confirm();
        Toast.makeText(core._context, message, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Gives the host application a chance to take control when an app calls the confirm() Javascript method.
     * @param view The WebView that is initiating the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A JsResult that is used to send the result of the dialog back to JS
     * @return Whether or not the WebView was able to display a dialog. If false, WebView should display one itself.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        (new AlertDialog.Builder(core.getAdContext()))
        .setTitle("Confirm")
        .setMessage(message)
        .setPositiveButton(android.R.string.ok,
                new ChromeConfirmListener(this, result))
        .setNegativeButton(android.R.string.cancel,
                new ChromeCancelListener(this, result))
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
        .create()
        .show();
        // True tells the WebView the dialog is handled here; the button and cancel listeners
        // settle the JsResult.
        return true;
    }

    /**
     * For when a video or flash content is about to start playing
     * @param view The View object being shown.
     * @param callback The callback to be invoked if and when the view is dismissed.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        core.setVisibility(View.GONE);
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            // Only one custom view at a time; the incoming one is released through its own
            // callback.
            return;
        }

        // A full-size container holds the video and is added to the root view; onHideCustomView
        // later removes the view from it.
        mCustomViewContainer = new RelativeLayout(core._context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomViewContainer.setLayoutParams(rlp);
        mCustomViewContainer.addView(view);
        mCustomView = view;
        mCustomViewCallback = callback;

        ((ViewGroup) core.getRootView()).addView(mCustomViewContainer);
        mCustomViewContainer.setVisibility(View.VISIBLE);
    }
}
