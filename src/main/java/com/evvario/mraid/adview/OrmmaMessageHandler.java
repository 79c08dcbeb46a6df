/*
 * Turns numbered messages from the JavaScript bridge into changes on the shared AdViewCore and
 * sends results back through ormmaEvent or injected JavaScript. Hide, resize and expand change the
 * view only while mViewState is DEFAULT and otherwise fire an error event; resize and expand also
 * move the state on. Parameters arrive in the message's Bundle.
 */
package com.evvario.mraid.adview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvario.android.evvarioAPI.Evvario;
import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;
import com.evvario.mraid.jsbridge.OrmmaController.Dimensions;
import com.evvario.mraid.jsbridge.OrmmaController.Properties;

/**
 * Handles messages sent from the ORMMA abstraction (JavaScript to MRAID_OS bridge)
 */
class OrmmaMessageHandler extends Handler {
    final AdViewCore core;

    /**
     *
     * @param core The AdViewCore where the message handler is located.
     */
    OrmmaMessageHandler(AdViewCore core) {
        this.core = core;
    }

    /** Escapes a value for use inside a double-quoted JavaScript string */
    private static String escapeJs(String value) {
        // A null value gives null, and the concatenation in the error case then writes the text
        // null into the script.
        if (value == null) return null;
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled; for example say "hi" becomes say \"hi\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void handleMessage(Message msg) {
        final Bundle bundle = msg.getData();
        // Codes not listed fall through to default and are ignored, but every message still
        // reaches super.handleMessage at the end.
        switch (msg.what) {
            case 1002: // hide
                if (core.mViewState == ViewState.DEFAULT) {
                    core.ormmaEvent("hide", "");
                    core.setVisibility(View.INVISIBLE);
                }
                else
                    core.ormmaEvent("error", "Error: hide: Cannot hide an ad that is not in the default state.");
                break;
            case 1003: // show
                Evvario.getInstance().registerAdView(core.getZone(),core.campaignId);
                core.ormmaEvent("show", "");
                core.setVisibility(View.VISIBLE);
                break;
            case 1000: // resize
                if (core.mViewState != ViewState.DEFAULT) {
                    Log.e("MRAID", "ERROR: Error: resize: Cannot resize an ad that is not in the default state.");
                    core.ormmaEvent("error", "Error: resize: Cannot resize an ad that is not in the default state.");
                    break;
                } else {
                    core.stopTimer(false);

                    int x = core.lastX;
                    int y = core.lastY;

                    core.mViewState = ViewState.RESIZED;
                    ViewGroup.LayoutParams lp = core.getLayoutParams();
                    // The current size is kept in mOldHeight and mOldWidth before the bundle
                    // values overwrite it, and both appear in the resize event.
                    core.mOldHeight = lp.height;
                    core.mOldWidth = lp.width;

                    // A missing key keeps the current value, so a bundle holding only resize_width
                    // of 300 changes the width and leaves the height as it was.
                    lp.height = bundle.getInt("resize_height", lp.height);
                    lp.width = bundle.getInt("resize_width", lp.width);
                    // With 320 by 50 resized to 300 by 250 the event data reads
                    // mOldWidth=320;OldHeight=50;width=300;height=250.
                    core.ormmaEvent("resize", "mOldWidth="+String.valueOf(core.mOldWidth)+";OldHeight="+String.valueOf(core.mOldHeight)+";width="+String.valueOf(lp.width)+";height="+String.valueOf(lp.height));
                    core.requestLayout();

                    // Restore the position saved before resizing
                    core.lastX = x;
                    core.lastY = y;
                }

                break;
            case 1008: // play audio
                core.stopTimer(false);
                core.ormmaEvent("playaudio", "");
                core.handler.post(core.new SetupOrmmaAudioPlayer(bundle));
                break;
            case 1007: // play video
                core.stopTimer(false);
                core.ormmaEvent("playvideo", "fulscreen=false");
                core.handler.post(core.new SetupOrmmaPlayer((AdView)core, bundle));
                break;
            case 1001: // close
                core.closeView(false);
                break;
            case 1004: // expand
                // The click is registered before the state check, so an expand refused because of
                // the state still counts one.
                if (Evvario.getInstance() != null)
                    Evvario.getInstance().registerAdClick(core.getZone(),core.campaignId);
                if (core.mViewState == ViewState.DEFAULT) {
                    core.stopTimer(false);
                    core.hideVirtualKeyboard();

                    ViewGroup.LayoutParams lp = core.getLayoutParams();
                    core.mOldHeight = lp.height;
                    String oldHeightMsg = "Setting old height to: " + core.mOldHeight;
                    core.mOldWidth = lp.width;
                    String oldWidthMsg = "Setting old width to: " + core.mOldWidth;

                    core.mOldExpandBackground = core.getBackground();
                    core.mOldExpandBackgroundColor = core.getBackgroundColor();

                    // WRAP_CONTENT is a negative marker, not a size, so the measured height is
                    // stored in its place.
                    if (core.mOldHeight == RelativeLayout.LayoutParams.WRAP_CONTENT)
                        core.mOldHeight = core.getHeight();

                    core.mViewState = ViewState.EXPANDED;
                    // Dimensions, URL and properties come from the bundle keys shown;
                    // getParcelable and getString return null when a key is absent.
                    core.expandInUIThread((Dimensions) bundle.getParcelable("expand_initial_dimensions"), bundle.getString("expand_url"), (Properties) bundle.getParcelable("expand_properties"));
                    core.ormmaEvent("expand", "");
                } else {
                    core.ormmaEvent("error", "Error: expand: Cannot expand an ad that is not in the default state.");
                    break;
                }
                break;
            case 1009: // error
                final String action = bundle.getString("action");
                final String err = bundle.getString("message");
                // The page's error handler gets the escaped message and action, while the
                // ormmaEvent call below uses them unescaped.
                final String formatError = "window.ormmaview.fireErrorEvent(\""+escapeJs(err)+"\", \""+escapeJs(action)+"\")";
                core.ormmaEvent("error", "msg="+err+";action="+action);
                core.injectJavaScript(formatError);

                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
