/*
 * Picks which badge fills layer id 1 of a NotificationBadgeDrawable, based on its count drawable's
 * current count, then redraws the owner.
 */
package com.ralnerex.android.drawable;

final class BadgeUpdater implements Runnable {

    final NotificationBadgeDrawable owner;

    BadgeUpdater(NotificationBadgeDrawable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final int count = owner.countDrawable.getCount();
        // Zero or negative keeps the small badge in the layer but fully transparent.
        if (count <= 0) {
            if (owner.getDrawable(1) != owner.smallBadge) {
                owner.setDrawableByLayerId(1, owner.smallBadge);
                // The swapped-in badge takes the outgoing one's bounds, so it stays in place.
                owner.smallBadge.setBounds(owner.largeBadge.getBounds());
            }
            owner.smallBadge.setAlpha(0);
        }
        else if (count <= 9) {
            if (owner.getDrawable(1) != owner.smallBadge) {
                owner.setDrawableByLayerId(1, owner.smallBadge);
                owner.smallBadge.setBounds(owner.largeBadge.getBounds());
            }
            owner.smallBadge.setAlpha(255);
        }
        else {
            // Above 9 the large badge replaces the small one, and its alpha is left unchanged.
            if (owner.getDrawable(1) != owner.largeBadge) {
                owner.setDrawableByLayerId(1, owner.largeBadge);
                owner.largeBadge.setBounds(owner.smallBadge.getBounds());
            }
        }
        owner.invalidateSelf();
    }
}
