package com.ralnerex.android.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Puts a single clickable HTML link into a TextView.
 */
public final class LinkHelper {

    private LinkHelper() { }

    public static void setActivityLink(Activity activity, int appId, String url, String linkName) {
        TextView textView = (TextView) activity.findViewById(2131165477);
        applyHtmlLink(textView, url, linkName);
    }

    /**
     * The view, URL and link text all come from fixed resource ids.
     */
    public static void setDialogDefaultLink(Dialog dialog, int appId, int pageId, int linkId) {
        LinkHelper.setDialogLinkResource(dialog, 2131165199, dialog.getContext().getString(
                2131231336),
                2131231335);
    }

    /**
     * appId is the id of the TextView inside the dialog.
     */
    public static void setDialogLinkResource(Dialog dialog, int appId, String url, int linkId) {
        final TextView textView = (TextView) dialog.findViewById(appId);
        applyHtmlLink(textView, url, dialog.getContext().getString(linkId));
    }

    public static void setDialogLink(Dialog dialog, int appId, String url, String linkName) {
        TextView textView = (TextView) dialog.findViewById(2131165197);
        applyHtmlLink(textView, url, linkName);
    }

    private static void applyHtmlLink(TextView textView, String url, String name) {
        textView.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", url, name)));
        // Without LinkMovementMethod the HTML link is only styled and does not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
