/*
 * Stand-in for the Android Market in-app billing (version 1) purchase store
 * (com.ralnerex.android.market.PurchaseDatabase, from Google's billing sample). A plain stand-in
 * written from the app's calls (ads/MarketControl, market/PurchaseTask); not the vendor's code.
 */
package com.ralnerex.android.market;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchases the Market has reported, kept in memory for the life of the process and shared
 * by every instance. The stand-in Market reports none, so it stays empty unless code among the
 * tests records a purchase.
 */
public class PurchaseDatabase {

    /** Item id to the number owned, in the order items were first bought. */
    private static final Map<String, Integer> PURCHASED = new LinkedHashMap<String, Integer>();

    /**
     * @param context the app's context
     */
    public PurchaseDatabase(final Context context) {
    }

    /**
     * @return one row per owned item: {@code _id} the item id, {@code ammount} how many are owned
     */
    public Cursor queryAllPurchasedItems() {
        final MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "ammount"});
        synchronized (PURCHASED) {
            for (final Map.Entry<String, Integer> item : PURCHASED.entrySet()) {
                cursor.addRow(new Object[] {item.getKey(), item.getValue()});
            }
        }
        return cursor;
    }

    /**
     * Records a purchase state change: a purchase adds one of the item, a refund or cancellation
     * takes one away.
     *
     * @param orderId          the Market's order id
     * @param itemId           the item
     * @param purchaseState    the new state
     * @param purchaseTime     when, in ms since the epoch
     * @param developerPayload the payload sent with the request, or null
     * @return how many of the item are owned now
     */
    public int insert(final String orderId, final String itemId, final Market.PurchaseState purchaseState,
            final long purchaseTime, final String developerPayload) {
        synchronized (PURCHASED) {
            final Integer owned = PURCHASED.get(itemId);
            int quantity = owned == null ? 0 : owned;
            quantity = purchaseState == Market.PurchaseState.PURCHASED ? quantity + 1 : Math.max(0, quantity - 1);
            if (quantity == 0) {
                PURCHASED.remove(itemId);
            } else {
                PURCHASED.put(itemId, quantity);
            }
            return quantity;
        }
    }

    /**
     * Closes the store; nothing to close in memory.
     */
    public void close() {
    }
}
