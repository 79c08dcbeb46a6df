package com.ralnerex.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the download of the new beta version, the apk that the beta update check looks at.
 */
final class BetaDownloadClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    BetaDownloadClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://beta.parlor.example/android/im/im.apk")));
    }
}
