/*
 * Reacts to in-app billing callbacks for MarketControl, reading and writing its package-visible
 * fields: the offers activity, the cached startIntentSender method, the pending-purchase flag and
 * the billing service. A purchase request starts checkout through the offers activity. A failed
 * request or any purchase state change clears purchasePending, and state changes and successful
 * restores call refreshPurchases, which recomputes the paid ad-free end and ad availability. The
 * first time billing is reported supported, past transactions are restored and a preference flag
 * records this, so later runs only reread the local purchase database.
 */
package com.ralnerex.android.ads;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.market.Market;
import com.ralnerex.android.market.PurchaseObserver;
import com.ralnerex.android.market.RequestPurchase;
import com.ralnerex.android.market.RestoreRequest;

import java.util.HashMap;
import java.util.Map;

final class MarketPurchaseObserver extends PurchaseObserver {
    final MarketControl controller;

    public MarketPurchaseObserver(final MarketControl controller, final Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void startPurchaseIntent(final PendingIntent pendingIntent, final Intent intent) {
        // Without an offers activity checkout cannot start; the error is logged and, when Flurry
        // logging is enabled, reported, and any failure in reporting is ignored.
        if (controller.offersActivity != null) {
            // The reflective lookup is cached on the controller and redone only after
            // setOffersActivity resets it to null; a failed lookup also leaves null, so the next
            // call tries again.
            if (controller.startIntentSenderMethod == null) {
                try {
                    controller.startIntentSenderMethod = controller.offersActivity.getClass().getMethod("startIntentSender",
                            PurchaseObserver.START_INTENT_SENDER_SIGNATURE);
                } catch (SecurityException e) {
                    controller.startIntentSenderMethod = null;
                } catch (NoSuchMethodException e) {
                    controller.startIntentSenderMethod = null;
                }
            }

            if (controller.startIntentSenderMethod != null) {
                try {
                    // The five arguments follow Activity.startIntentSender: the sender and the
                    // fill-in intent, then zero for the flag mask, the flag values and the extra
                    // flags.
                    final Object[] params = { pendingIntent.getIntentSender(), intent, 0, 0, 0 };
                    controller.startIntentSenderMethod.invoke(controller.offersActivity, params);
                } catch (final Exception e) {
                    Log.e("MarketControl", "error starting activity", e);
                }
            } else {
                try {
                    // no startIntentSender available: send the pending intent directly
                    pendingIntent.send(controller.offersActivity, 0, intent);
                } catch (final PendingIntent.CanceledException e) {
                    Log.e("MarketControl", "error starting activity", e);
                }
            }
        } else {
            Log.e("MarketControl", "Cannot start Market activity because there is no current StoreActivity.");
            if (FlurryLogger.isEnabled()) {
                try {
                    FlurryLogger.getInstance();
                    FlurryLogger.logError(FlurryLogger.ErrorType.MRKT_NO_ACT_ON_START_MARKET,
                            "(Caught) Could not open the Android Market for in app payment, because there was " +
                                    "no activity.", MarketControl.class);
                } catch (final Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onPurchaseStateChanged(Market.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
        final String logMessage = "onPurchaseStateChange " + purchaseState + ", itemId: " + itemId + ", q: " + quantity + ", " +
                "time: " + purchaseTime + ", devPL: " + developerPayload;

        // in-app payment finished
        controller.purchasePending = false;
        // Any state change, not only a completed purchase, clears the pending flag and rereads the
        // purchase database.
        controller.refreshPurchases();
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request, Market.ResponseCode responseCode) {
        final String logMessage = "onRequestPurchaseResponse " + request + ", code: " + responseCode;

        // A RESULT_OK response is left alone, so purchasePending stays true until
        // onPurchaseStateChanged arrives.
        if (responseCode != Market.ResponseCode.RESULT_OK) {
            controller.purchasePending = false;
            if (controller.offersActivity != null) {
                controller.offersActivity.updateHeaderVisibility(controller);
            }

            final Map<String, String> params = new HashMap<String, String>(1);
            params.put("responseCode", responseCode.toString());
            FlurryLogger.getInstance();
            FlurryLogger.logEvent(FlurryLogger.EventType.MRKT_PURCHASE_ERROR, params);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreRequest request, Market.ResponseCode responseCode) {
        final String logMessage = "onRestoreTransactionsResponse " + request + ", code: " + responseCode;
        if (responseCode == Market.ResponseCode.RESULT_OK) {
            final SharedPreferences.Editor preferences = AppControl.getInstance2().getPreferences().edit();

            // remember that the purchase database has been initialized
            preferences.putBoolean("MarketControl.DB_INITIALIZED", true);
            // Committed before refreshPurchases, so the flag persists even if the refresh throws.
            preferences.commit();
            controller.refreshPurchases();
        } else {
            // A failed restore leaves the flag unset, so the next supported-billing callback
            // restores again.
            Log.e("MarketControl", "RestoreTransactions error: " + responseCode);
        }
    }

    @Override
    public void onBillingSupported(boolean supported) {
        // setBillingSupported also logs a Flurry event when billing is unsupported.
        controller.setBillingSupported(supported);
        if (!supported) {
            Log.e("MarketControl", "Billing is not supported!");
        } else {
            // request refresh from market:
            // On a first installation, there are no known local transactions

            final SharedPreferences prefs = AppControl.getInstance2().getPreferences();
            final boolean dbInitialized = prefs.getBoolean("MarketControl.DB_INITIALIZED", false);
            if (!dbInitialized) {
                controller.billingService.restoreTransactions();
            } else {
                controller.refreshPurchases();
            }
        }
    }
}
