/*
 * Two-layer avatar icon. Layer 0 shows a default avatar, or the status icon for a contact's
 * account and status. Layer 1 is a balloon overlay, shown only when there is no contact or the
 * contact is blocked. Setting the contact or alpha goes through refresh, which reloads layer 0 and
 * pins it to its intrinsic size at the origin.
 */
package com.ralnerex.android.drawable;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.ralnerex.android.R;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.domain.contact.Contact;

public final class BuddyIconDrawable extends LayerDrawable {

    private Contact contact;
    private final Context context;
    private final Drawable statusDrawable;

    public BuddyIconDrawable(Context context) {
        super(new Drawable[] {
                context.getResources().getDrawable(R.drawable.avatar_normal),
                context.getResources().getDrawable(R.drawable.component_chattabaccountselector_balloon)
        } );
        this.context = context;
        statusDrawable = this.getDrawable(1);
        // Id 54 lets refresh replace the bottom layer by id with setDrawableByLayerId.
        this.setId(0, 54);
        refresh();
    }

    private void refresh() {
        if (contact == null) {
            this.setDrawableByLayerId(54, context.getResources().getDrawable(R.drawable.avatar_normal));
            statusDrawable.setAlpha(255);
        }
        else {
            if (contact.isBlocked())
                statusDrawable.setAlpha(255);
            else
                statusDrawable.setAlpha(0);
            this.setDrawableByLayerId(54, context.getResources().getDrawable(StatusIcons.getAccountStatusIcon(contact.getAccount(), contact.getStatus())));
        }
        final Drawable profileDrawable = this.getDrawable(0);
        profileDrawable.setBounds(0, 0, profileDrawable.getIntrinsicWidth(), profileDrawable.getIntrinsicHeight());
        invalidateSelf();
    }

    public final Contact getContact() {
        return contact;
    }

    public final void setContact(Contact contact) {
        this.contact = contact;
        refresh();
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // refresh runs after super.setAlpha, so the balloon ends at 255 or 0 according to the
        // contact, and layer 0 holds a freshly loaded drawable.
        refresh();
    }

    @Override
    public final void setBounds(Rect bounds) {
        super.setBounds(bounds);
        // Layer 0 keeps its intrinsic size at the top-left corner, whatever bounds the whole
        // drawable is given.
        final Drawable profileDrawable = this.getDrawable(0);
        profileDrawable.setBounds(0, 0, profileDrawable.getIntrinsicWidth(), profileDrawable.getIntrinsicHeight());
    }
}
