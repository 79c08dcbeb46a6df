/*
 * Handles the remove-ads dialog's buttons: it acts on the choice, records which button was
 * pressed, and always logs one DLG_REMOVEADS event at the end.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.control.AppControl;

import java.util.HashMap;

final class RemoveAdsDialogClickListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;

    RemoveAdsDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        HashMap<String, String> map = new HashMap<String, String>(1);
        switch(which)
        {
        // The value -3 is the neutral button; it sets don't-remind on the remove-ads prompt held
        // by the notification control.
        case -3: 
            AppControl.getInstance2().getNotificationControl().getRemoveAdsPrompt().setDontRemind(true);
            map.put("button", "dontremind");
            break;

        case -2:
            map.put("button", "no");
            break;

        // The value -1 is the positive button; it opens OffersActivity with offers.initiator set
        // to removeads-dialog.
        case -1:
            Intent intent = (new Intent(activity, OffersActivity.class)).putExtra("offers.initiator", "removeads-dialog").setFlags(0x20000);
            activity.startActivity(intent);
            map.put("button", "yes");
            break;

        // Any other value adds nothing to the map, so the event is logged with no button
        // parameter.
        default:
            break;
        }
        FlurryLogger.getInstance();
        FlurryLogger.logEvent(FlurryLogger.EventType.DLG_REMOVEADS, map);
    }
}
