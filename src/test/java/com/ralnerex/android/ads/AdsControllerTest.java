package com.ralnerex.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.BelteZa.BelteZa;
import com.ralnerex.android.control.AppControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * With billing unpaid and no offer period, ads are on: a chat banner loads through the MADS
 * stand-in, and a remove-ads purchase is refused and leaves them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdsControllerTest {

    @Test
    public void bannerLoadsAndRefusedPurchaseKeepsAds() {
        final AdsController ads = AppControl.create(RuntimeEnvironment.getApplication()).getAdControl();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> shown = new ArrayList<View>();
        ads.addListener(new AdsListener() {
            @Override
            public void onAdShown(final View adView, final AdsProvider.AdsLocation location) {
                shown.add(adView);
            }

            @Override
            public void onAdAvailabilityChanged(final boolean adsAvailable) {
            }
        });

        ads.getMarketControl().purchaseItem(MarketControl.getNoAdsItemId());
        ads.loadAd(activity, AdsProvider.AdsLocation.CHAT);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ads.canShowAds());
        assertNull(ads.getAdFreeExpiry());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof BelteZa);
    }
}
