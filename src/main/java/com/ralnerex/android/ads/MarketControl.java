package com.ralnerex.android.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.market.MarketConnectionService;
import com.ralnerex.android.market.PurchaseDatabase;
import com.ralnerex.android.market.PurchaseObserver2;
import com.ralnerex.android.ui.OffersActivity;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MarketControl {
    private volatile boolean billingSupported;
    /**
     * A {@link MarketConnectionService} object, which is initialized once in the constructor.
     */
    final MarketConnectionService billingService;
    /**
     * Used for purchases
     */
    volatile boolean purchasePending;
    private final PurchaseDatabase purchaseDatabase;

    OffersActivity offersActivity;

    /**
     * The activity's startIntentSender method, looked up by reflection; when available it is used instead of
     * sending the pending intent directly.
     */
    Method startIntentSenderMethod;
    /**
     * When is the no ads until time up?
     */
    private Date expirationDate = null;

    /**
     * The app's own package, whose Market page {@link #openMarket} shows.
     */
    private final String productId;

    public MarketControl(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null when creating MarketControl");
        }

        billingService = new MarketConnectionService();
        billingService.setContext(context);

        // The observer's handler is bound to the main looper, so work posted through it runs on
        // the main thread.
        purchaseObserver = new MarketPurchaseObserver(this, new Handler(context.getMainLooper()));
        purchaseDatabase = new PurchaseDatabase(context);
        productId = context.getPackageName();
    }

    /**
     * @return the id of the app's page in the Market
     */
    public final String getProductId() {
        return productId;
    }

    /**
     * Opens the Market's page of a product. Without a Market to show it the error is logged.
     */
    public final void openMarket(final Activity activity, final String productId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + productId)));
        } catch (final ActivityNotFoundException e) {
            FlurryLogger.logError(FlurryLogger.ErrorType.MRKT_NO_ACT_ON_START_MARKET,
                    "Could not open the Android Market for " + productId, MarketControl.class);
        }
    }

    /**
     * An unsupported result is also reported as a Flurry event.
     */
    void setBillingSupported(boolean billingSupported) {
        this.billingSupported = billingSupported;
        if (!this.billingSupported) {
            FlurryLogger flurryLogger = FlurryLogger.getInstance();
            flurryLogger.logEvent(FlurryLogger.EventType.MRKT_NOT_SUPPORTED);
        }
    }

    /**
     * Returns the no-ads item id for the current year.
     *
     * @return the item id, or null if no item is sold for the current year
     */
    public static String getNoAdsItemId() {
        String noAdsItem;
        int years = Calendar.getInstance().get(Calendar.YEAR);

        if (years == 2012) {
            noAdsItem = "com.ralnerex.android.im.noads.2012";
        } else if (years == 2013) {
            noAdsItem = "com.ralnerex.android.im.noads.2013";
        } else {
            noAdsItem = null;
        }

        return noAdsItem;
    }

    private final MarketPurchaseObserver purchaseObserver;

    /**
     * Refresh database after changes to purchase info.
     */
    final void refreshPurchases() {
        // The expiration date is rebuilt from scratch from every stored purchase, then ad
        // availability is re-evaluated. The cursor is closed even if that re-evaluation throws.
        Cursor cursor = null;
        try {
            cursor = purchaseDatabase.queryAllPurchasedItems();
            expirationDate = null;
            if (cursor != null && cursor.moveToFirst()) {
                final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                final int itemIdIndex = cursor.getColumnIndex("_id");
                final int quantityIndex = cursor.getColumnIndex("ammount");

                do {
                    final String itemId = cursor.getString(itemIdIndex);
                    final int quantity = cursor.getInt(quantityIndex);
                    final String logMessage = "Purchased item: " + quantity + "x " + itemId;

                    // The 20112012 item counts only in 2012; items for other years are ignored.
                    if (currentYear == 2012
                            && ("com.ralnerex.android.im.noads.2012".equals(itemId) || "com.ralnerex.android.im.noads.20112012"
                            .equals(itemId))) {
                        // no ads until the end of the purchased year
                        expirationDate = new GregorianCalendar(2012, Calendar.DECEMBER, 31).getTime();
                    } else if (currentYear == 2013
                            && "com.ralnerex.android.im.noads.2013".equals(itemId)) {
                        expirationDate = new GregorianCalendar(2013, Calendar.DECEMBER, 31).getTime();
                    }
                }
                while (cursor.moveToNext());
            }
            AppControl.getInstance2().getAdControl().updateAdAvailability();
            // update the UI
            if (offersActivity != null) {
                offersActivity.updateHeaderVisibility(this);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Starts in-app payment process.
     */
    public final void startBilling() {
        refreshPurchases();
        PurchaseObserver2.register(purchaseObserver);
        if (!billingService.checkBillingSupported()) {
            Log.e("MarketControl", "Billing is not supported!");
            setBillingSupported(false);
        }
    }

    /**
     * Sets the {@link OffersActivity} associated with this object, used to start the purchase intent.
     *
     * @param activity Activity
     */
    public final void setOffersActivity(final OffersActivity activity) {
        // The cached startIntentSender method was looked up on the previous activity's class, so
        // it is cleared with each change.
        offersActivity = activity;
        startIntentSenderMethod = null;
        final String logMessage = "StoreActivity " + (activity == null ? " unset" : "set");
    }

    /**
     * Starts a purchase.
     *
     * @param itemId the id of the item to purchase
     */
    public final void purchaseItem(final String itemId) {
        // Set before the request. It is cleared here only on immediate failure; otherwise the
        // observer clears it on a state change or an error response.
        purchasePending = true;
        final boolean result = billingService.requestPurchase(itemId, null);
        if (!result) {
            Log.w("MarketControl", "Purchase request NOT OK");
            purchasePending = false;
            if (offersActivity != null) {
                offersActivity.updateHeaderVisibility(this);
            }
        }
    }

    /**
     * Check the expiration date of a bought ad-free period.
     *
     * @return true if there is no ad-free period or it has expired
     */
    public final boolean isExpired() {
        // Null means no purchase was found, which counts as expired.
        return expirationDate == null || expirationDate.before(new Date());
    }

    /**
     * Is market available at all?
     *
     * @return true is billing supported and we are allowed to purchase for the current year
     */
    public final boolean isMarketAvailable() {
        final int years = Calendar.getInstance().get(Calendar.YEAR);
        // Also false from 2014 on, since no item exists for those years.
        return billingSupported && years <= 2013;
    }

    /**
     * Stops the billing service and closes the purchase database.
     */
    public final void stopBilling() {
        if (billingService != null) {
            billingService.unbind();
        }
        if (purchaseDatabase != null) {
            try {
                purchaseDatabase.close();
            } catch (final Exception ignored) {
            }
        }
    }

    public Date getExpirationDate() {
        // Null once the purchased period has passed, as well as when there is none.
        return isExpired() ? null : expirationDate;
    }
}
