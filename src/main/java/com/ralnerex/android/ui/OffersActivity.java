/*
 * Builds a screen of purchasable offers from the ad-free offer store and rebuilds the rows on
 * every resume, hiding the promo section when the store returns none. A header is shown only while
 * the market is available and has no expiration date, and when both header and promo are hidden
 * NoOffersRunnable is run. The activity is registered with AppControl from create to destroy and
 * with MarketControl from resume to pause, and it holds an analytics session from start to stop.
 * The initiator extra of the latest intent is kept and sent with the OFFERS_SHOWN event, and
 * scroll callbacks hide trailing rows that overflow.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.ads.AdFreeOffers;
import com.ralnerex.android.ads.MarketControl;
import com.ralnerex.android.control.AppControl;
import com.flurry.android.a_2;
import com.flurry.android.h;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OffersActivity extends Activity implements ScrollListener {
    private LinearLayout offerList;
    private LinearLayout promoLayout;
    private LinearLayout headerLayout;
    private LayoutInflater inflater;
    /**
     * Fetched once in onCreate and queried on each onResume, so offers that change while the
     * screen is open appear only after the next resume.
     */
    AdFreeOffers offerStore;

    /**
     * Runs at the end of onResume, after the promo visibility has been set, because the
     * empty-screen check below reads both visibilities.
     */
    public final void updateHeaderVisibility(MarketControl marketControl) {
        headerLayout.setVisibility(marketControl.isMarketAvailable() && marketControl.getExpirationDate() == null ? View.VISIBLE : View.GONE);
        // With neither offers nor the header there is nothing to show. runOnUiThread runs
        // immediately when already on the UI thread and posts otherwise.
        if (promoLayout.getVisibility() != View.VISIBLE && headerLayout.getVisibility() != View.VISIBLE) {
            runOnUiThread(new NoOffersRunnable(this));
        }
    }
    
    /**
     * The initiator is whatever onNewIntent last read, or "unknown" when no intent carried the
     * extra.
     */
    public final void logOffersShown(String result) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("result", result);
        params.put("initiator", initiator);
        FlurryLogger.getInstance().logEvent(EventType.OFFERS_SHOWN, params);
    }

    /**
     * Hides rows from the bottom until their summed height covers the gap between the promo
     * parent's measured height and previousHeight. For example, a parent of 800 and previousHeight
     * 600 give 200; with rows of 120 the last row leaves 80, the next leaves -40 and the loop
     * stops, so two rows are hidden. Rows at index 0 and 1 are never hidden.
     */
    @Override
    public final void onScrollChanged(boolean orientationChange, int previousHeight) {
        // Hide overflowing offers
        int requiredHeight = ((View) promoLayout.getParent()).getMeasuredHeight() - previousHeight;
        for (int i = offerList.getChildCount() - 1;i > 1 && requiredHeight > 0; i--) {
            View offerView = offerList.getChildAt(i);
            requiredHeight -= offerView.getMeasuredHeight();
            offerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        logOffersShown("back");
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and is paired with unregisterActivity in
        // onDestroy.
        AppControl.create(getApplicationContext()).registerActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers);
        this.offerList = ((LinearLayout) findViewById(R.id.OfferList));
        this.headerLayout = ((LinearLayout) findViewById(R.id.header));
        this.promoLayout = ((LinearLayout) findViewById(R.id.promo));
        this.inflater = getLayoutInflater();

        View buyOffer = findViewById(R.id.buyAdFree);
        ((TextView) buyOffer.findViewById(R.id.content)).setVisibility(View.GONE);
        buyOffer.setOnClickListener(new OfferAdClickListener(this, buyOffer));

        View restoreOffer = findViewById(R.id.restorePurchases);
        restoreOffer.setOnClickListener(new OffersSkipClickListener(this));
        offerStore = AppControl.getInstance().getAdControl().getFreeOffers();
        TextView headerView = (TextView) headerLayout.findViewById(R.id.OfferTitle);
        headerView.setTextColor(getResources().getColorStateList(R.color.message_text));

        ((CoolScrollView) findViewById(R.id.scroll)).setScrollListener(this);
        // Routes the launch intent through onNewIntent so the initiator is also read on first
        // creation, not only for later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        ((CoolScrollView) findViewById(R.id.scroll)).setScrollListener(null);
        AppControl.create(getApplicationContext()).unregisterActivity(this);
        super.onDestroy();
    }

    private String initiator = "unknown";
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("offers.initiator")) {
            initiator = intent.getStringExtra("offers.initiator");
        }
        String logMessage = "onNewIntent - intiator: " + initiator;
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Clears the reference set in onResume so the market control does not keep this activity
        // while it is paused.
        AppControl.getInstance().getAdControl().getMarketControl().setOffersActivity(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppControl.getInstance().getAdControl().getMarketControl().setOffersActivity(this);
        // Populate offer list
        this.offerList.removeAllViews();
        List<h> offers = this.offerStore.getOffers();
        if (offers != null && offers.size() > 0) {
            this.promoLayout.setVisibility(View.VISIBLE);
            for (h offer : offers) {
                String logMessage = "Adding view for offer: " + offer.b() + " - price " + offer.d();
                View offerView = this.inflater.inflate(R.layout.offer, this.offerList, false);

                a_2 offerImage = offer.e();
                // decodeByteArray yields null for bytes it cannot decode, which leaves the icon
                // empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(offerImage.a(), 0, offerImage.a().length);
                ((ImageView) offerView.findViewById(R.id.OfferIcon)).setImageBitmap(bitmap);
                ((TextView) offerView.findViewById(R.id.OfferTitle)).setText(offer.b());
                ((TextView) offerView.findViewById(R.id.OfferDescription)).setText(offer.c());
                TextView price = (TextView) offerView.findViewById(R.id.content);
                price.setVisibility(View.VISIBLE);
                // A value of 0 shows the free label; any other value is divided by 100 and
                // formatted as US currency, so 199 becomes $1.99.
                if (offer.d() == 0) {
                    price.setText(R.string.ee_upsell_price_free);
                }
                else {
                    NumberFormat basicFormat = NumberFormat.getCurrencyInstance(Locale.US);
                    price.setText(basicFormat.format(offer.d() / 100.0f));
                }

                final long version = offer.a();

                offerView.setOnClickListener(new OfferClickListener(this, offer, version));
                this.offerList.addView(offerView);
            }
        } else {
            // A null or empty offer list hides the whole promo section.
            this.promoLayout.setVisibility(View.GONE);
        }
        updateHeaderVisibility(AppControl.getInstance().getAdControl().getMarketControl());
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(EventType.ACT_OFFERS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.getInstance().endSession(this);
    }
}
