/*
 * Records one purchase state change when run: it inserts the purchase into a PurchaseDatabase,
 * closes that database, then hands the state, item id, returned request id, time and payload to
 * PurchaseObserver2.observer if one is set.
 */
package com.ralnerex.android.market;

import android.content.Context;

final class PurchaseTask implements Runnable {
    final Context context;
    final String orderId;
    final String itemId;
    final Market.PurchaseState purchaseState;
    final long purchaseTime;
    final String developerPayload;

    PurchaseTask(final Context context, final String orderId, final String itemId, final Market.PurchaseState purchaseState,
            final long purchaseTime, final String developerPayload) {
        this.context = context;
        this.orderId = orderId;
        this.itemId = itemId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    @Override
    public final void run() {
        final PurchaseDatabase db = new PurchaseDatabase(this.context);
        final int requestId = db.insert(this.orderId, this.itemId, this.purchaseState, this.purchaseTime, this.developerPayload);

        // The database is closed before the observer is called, so the callback runs after this
        // task's handle is released.
        db.close();

        // Holding the PurchaseObserver2 class lock across both the null check and the call means
        // code taking the same lock cannot clear the observer between them.
        synchronized (PurchaseObserver2.class) {
            if (PurchaseObserver2.observer != null) {
                PurchaseObserver2.observer.onPurchaseStateChanged(this.purchaseState, this.itemId, requestId, this.purchaseTime,
                        this.developerPayload);
            }
        }
    }
}
