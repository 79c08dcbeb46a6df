package com.ralnerex.android.drawable;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.ralnerex.android.R;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.util.ResourceUtils;

/**
 * Defines the drawable for the buddy
 */
public class BuddyIcon extends LayerDrawable {
    private final Context context;
    private Contact contact;
    private final Drawable blockedImg;


    /**
     * Constructs a new BuddyIcon
     * 
     * @param ctx
     */
    public BuddyIcon(Context ctx) {
        // Layer 0 starts as the generic icon and is replaced through id 54 in update(). Layer 1 is
        // the blocked overlay, which is never replaced and is shown or hidden only through its
        // alpha.
        super(new Drawable[] { ctx.getResources().getDrawable(R.drawable.ralnerex_small_icon),
                ctx.getResources().getDrawable(R.drawable.blocked) });

        // Set the id of the layer where we are going to set the
        // contact status/network icon
        this.context = ctx;
        this.blockedImg = this.getDrawable(1);
        this.setId(0, 54);
        this.update();
    }

    /**
     * @see android.graphics.drawable.LayerDrawable#setBounds(android.graphics.Rect)
     */
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);

        // Layer 0 keeps its intrinsic size anchored at the top-left instead of stretching to the
        // new bounds.
        Drawable d = this.getDrawable(0);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    /**
     * @see android.graphics.drawable.LayerDrawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // super.setAlpha changes every layer, so update() runs afterwards to reset the blocked
        // overlay to 0 or 255 from the contact state.
        this.update();
    }

    /**
     * Updates the icon layers from the current contact.
     */
    public void update() {

        // With no contact, the generic icon shows with the blocked overlay fully visible.
        if (contact == null) {
            this.setDrawableByLayerId(54, context.getResources().getDrawable(R.drawable.ralnerex_small_icon));
            blockedImg.setAlpha(255);
        } else {
            if (contact.isBlocked()) {
                // enable the blocked state / show the blocked drawable
                blockedImg.setAlpha(255);
            } else {
                // disable the blocked state / hide the blocked drawable
                blockedImg.setAlpha(0);
            }

            // Set the network icon (or status icon if user is available)
            this.setDrawableByLayerId(54, context.getResources().getDrawable(ResourceUtils.getIconID(contact.getIMAccount(), contact.getStatus())));
        }

        // Make sure the drawable is sized correctly
        Drawable d = this.getDrawable(0);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        // Request a new draw
        this.invalidateSelf();
    }

    /**
     * Set a different contact represented by this BuddyIcon and update the drawable
     * 
     * @param contact
     */
    public void setContact(Contact contact) {
        this.contact = contact;
        // Passing null returns the icon to the no-contact look.
        this.update();
    }

    /**
     * Get contact.
     * 
     * @return contact.
     */
    public Contact getContact() {
        return contact;
    }
}
