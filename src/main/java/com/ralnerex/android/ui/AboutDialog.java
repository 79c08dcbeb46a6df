/*
 * Shows a full-screen about dialog. Its constructor fills in the version and build labels and
 * builds a support-page link that carries diagnostic query parameters: user ID, back-end version,
 * language, network type and build. The user ID comes from the current account when there is one,
 * otherwise from the stored preference, and onLongClick repeats the same lookup. A long click on
 * the version area reveals hidden debug rows for operator, user ID and server connection. The OK
 * button dismisses the dialog, and each start logs an event through FlurryLogger.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.LinkHelper;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.domain.account.EAccount;

import java.net.URLEncoder;

public final class AboutDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {

    /*
     * Constructor
     */

    public AboutDialog(final Context context) {

        // requestWindowFeature must be called before setContentView, or the platform throws; the
        // full-screen style with no title lets the layout fill the window.
        super(context, R.style.FullScreenTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        setCanceledOnTouchOutside(true);

        // Only the OK button is wired to onClick, so any click that reaches onClick dismisses the
        // dialog.
        findViewById(R.id.aboutOKButton).setOnClickListener(this);

        // Build the link to the client support web page
        final StringBuilder sb = new StringBuilder(
                "http://www.imclient.example/feedback/im.php?IM_platform=android");
        
        // Add the account ID as soon as available
        String ralnerexID = null;
        // The ID saved in default preferences under ralnerexID is the fallback; the current
        // account's user ID overrides it whenever the account control returns an account.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        ralnerexID = preferences.getString("ralnerexID", null);
        EAccount primaryAccount = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        if (primaryAccount != null) {
            ralnerexID = primaryAccount.getUserId();
        }
        // With no ID from either source, the parameter is left out rather than sent empty.
        if (ralnerexID != null) {
            sb.append("&IM_ebuddyid=").append(URLEncoder.encode(ralnerexID));
        }
        
        // Add the SDK version ID (host name of the back-end) as soon as available
        final ConnectionId connectionId = AppControl.getInstance().getConnectionManager().getConnectionId();
        if (connectionId != null) {
            sb.append("&IM_be_version=").append(connectionId.getVersion());
        }
        
        // Language detected on the device
        sb.append("&IM_client_lang=").append(context.getString(R.string.iso639_0));
        
        // Network details are appended only for an active, available network; for example, type
        // MOBILE with subtype UMTS while roaming becomes MOBILE/UMTS (roaming) before encoding.
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        
        if (info != null && info.isAvailable()) {
            String type = info.getTypeName();
            if (info.getSubtypeName() != null) {
                type += "/" + info.getSubtypeName();
            }
            if (info.isRoaming()) {
                type += " (roaming)";
            }
            // Connection type
            sb.append("&IM_network_type=").append(URLEncoder.encode(type));
        }
        
        // If the package lookup fails, the labels keep their layout text, no build parameter is
        // added and the feedback link is never set, because all of that happens inside this try
        // block.
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            
            // Build info (including version number which is always different) 
            sb.append("&IM_build=").append(packageInfo.versionName).append("-").append(packageInfo.versionCode);
            ((TextView) findViewById(R.id.aboutVersionNumber)).append(" " + packageInfo.versionName);
            ((TextView) findViewById(R.id.aboutBuildNumber)).append(" #" + packageInfo.versionCode);
            
            // Link to support
            LinkHelper.setDialogLink(this, R.id.aboutBoxFeedback, sb.toString(),
                    context.getString(R.string.androidClientSupport));

        } catch (final PackageManager.NameNotFoundException e) {
            // Too bad we can't read out own package version :(
        }
        
        // Customer Support and Terms links
        LinkHelper.setDialogLinkResource(this, R.id.termsOfServiceLinkButton,
               "http://m.imclient.example/mob_terms.php", R.string.accountTOSURI);
        
        // Support and FAQ links
        LinkHelper.setDialogLinkResource(this, R.id.androidSupportLinkButton,
                "http://support.imclient.example/categories/4872-imclient-for-android", R.string.AndroidClientSupportURI);
        
        // Default items
        LinkHelper.setDialogDefaultLink(this, R.id.ralneRexWebsiteLinkButton, 
                R.string.ralneRexDefaultURI, R.string.ralneRexDefaultName);

        // Debug the current operator.
        findViewById(R.id.aboutVersionInfoLayout).setOnLongClickListener(this);
    }

    /*
     * <OnClickListener> implementation
     */
    
    public final void onClick(final View view) {
        dismiss();
    }

    /*
     * <OnLongClickListener> implementation
     */

    public final boolean onLongClick(final View view) {
        
        // Short debug info is available through a long click.
        
        final TextView operatorInfo = (TextView) findViewById(R.id.aboutOperatorLabel);
        // The operator name is looked up when the user clicks, so it shows the current setting
        // rather than a value captured at construction.
        operatorInfo.setText("Operator: " + AppControl.getInstance().getSdkSettings().translate("ralnerex.client.operatorName"));
        
        // Get the user ID if available.
        String ralnerexID = null;
        // This uses the same precedence as the constructor; with neither source present, the row
        // reads "ImClientID: null".
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        ralnerexID = preferences.getString("ralnerexID", null);
        EAccount primaryAccount = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        if (primaryAccount != null) {
            ralnerexID = primaryAccount.getUserId();
        }
        final TextView ralneRexIDInfo = (TextView) findViewById(R.id.aboutUserInfo);
        ralneRexIDInfo.setText("ImClientID: " + ralnerexID);
        
        // Initial connection host and socket ID
        final TextView connectionInfo = (TextView) findViewById(R.id.aboutServerInfo);
        final ConnectionId connectionId = AppControl.getInstance().getConnectionManager().getConnectionId();
        // A connection with an ID shows as type:id; otherwise the row falls back to LB plus the
        // configured socket URL.
        if (connectionId != null && connectionId.getId() != null) {
            connectionInfo.setText(connectionId.getType() + ":" + connectionId.getId());
        } else {
            connectionInfo.setText("LB:" + AppControl.getInstance().getSdkSettings().translate("ralnerex.server.socketUrl")); 
        }
        
        // Additional debug info is shown on a long click.
        findViewById(R.id.aboutBuildNumber).setVisibility(View.VISIBLE);
        findViewById(R.id.aboutServerInfoLabel).setVisibility(View.VISIBLE);
        connectionInfo.setVisibility(View.VISIBLE);
        operatorInfo.setVisibility(View.VISIBLE);
        ralneRexIDInfo.setVisibility(View.VISIBLE);

        // Returning true consumes the long press, so no click is delivered for it as well.
        return true;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        FlurryLogger.getInstance().logEvent(EventType.DLG_ABOUT);
    }
}
