/*
 * Turns TextViews in an activity or dialog into clickable HTML links. Each public method finds a
 * view, and every path ends in applyHtmlLink.
 */
package com.ralnerex.android.ui2;

import com.ralnerex.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public final class LinkHelper {

    private LinkHelper() { }

    public static void setActivityLink(Activity activity, int appId, String url, String linkName) {
        // The target is the privacy policy link view in the activity's layout.
        TextView textView = (TextView) activity.findViewById(R.id.privacy_policy_link);
        applyHtmlLink(textView, url, linkName);
    }

    public static void setDialogDefaultLink(Dialog dialog, int appId, int pageId, int linkId) {
        // Uses a fixed view, URL string and link text, all from resources.
        LinkHelper.setDialogLinkResource(dialog, R.id.dialog_about_windows_live_privacy_policy, dialog.getContext().getString(
                R.string.dialog_about_windows_live_privacy_policy_link_url),
                R.string.dialog_about_windows_live_privacy_policy_link_text);
    }

    public static void setDialogLinkResource(Dialog dialog, int appId, String url, int linkId) {
        final TextView textView = (TextView) dialog.findViewById(appId);
        applyHtmlLink(textView, url, dialog.getContext().getString(linkId));
    }

    public static void setDialogLink(Dialog dialog, int appId, String url, String linkName) {
        // Writes into the dialog's contact-us view.
        TextView textView = (TextView) dialog.findViewById(R.id.about_contactus);
        applyHtmlLink(textView, url, linkName);
    }

    private static void applyHtmlLink(TextView textView, String url, String name) {
        // url and name go into the anchor markup as given, and Html.fromHtml turns it into a
        // styled link.
        textView.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", url, name)));
        // LinkMovementMethod makes the link respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
