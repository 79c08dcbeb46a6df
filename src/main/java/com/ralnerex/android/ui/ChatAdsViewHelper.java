/*
 * Adds a chat-screen layout step to the shared ad loading. After the base class loads the ad view,
 * portrait orientation puts the ad container below the message view and the message list below the
 * ad container. Landscape leaves the layout rules as they are.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.ralnerex.android.ads.AdsController;
import com.ralnerex.android.ads.AdsProvider.AdsLocation;
import com.ralnerex.android.ui.ads.AdsViewHelper;

final class ChatAdsViewHelper extends AdsViewHelper {
    
    final ChatActivity activity;

    ChatAdsViewHelper(ChatActivity activity, Activity parentActivity, AdsController adsController, AdsLocation adsLocation) {
        super(parentActivity, adsController, adsLocation);
        this.activity = activity;
    }

    @Override
    public final void loadAdView() {
        super.loadAdView();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((RelativeLayout.LayoutParams)getContainer().getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.message_view);
            ((RelativeLayout.LayoutParams)activity.messageList.getLayoutParams()).addRule(RelativeLayout.BELOW, getContainer().getId());
        }
    }
}
