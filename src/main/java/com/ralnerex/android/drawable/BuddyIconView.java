/*
 * ImageView that shows a BuddyIconDrawable built in each constructor. Callers pass a Contact, and
 * the view forwards it to that drawable.
 */
package com.ralnerex.android.drawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnerex.sdk.domain.contact.Contact;

public class BuddyIconView extends ImageView {

    /**
     * Final, so every setContact call goes to the drawable the constructor installed as the image.
     */
    private final BuddyIconDrawable iconDrawable;

    public BuddyIconView(Context context) {
        super(context);
        iconDrawable = new BuddyIconDrawable(context);
        this.setImageDrawable(iconDrawable);
    }

    public BuddyIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconDrawable = new BuddyIconDrawable(context);
        this.setImageDrawable(iconDrawable);
    }

    public BuddyIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconDrawable = new BuddyIconDrawable(context);
        this.setImageDrawable(iconDrawable);
    }

    /**
     * Refreshes the drawable on every call, so a row shown again for the same Contact follows its
     * current status.
     */
    public final void setContact(Contact contact) {
        iconDrawable.setContact(contact);
    }
}
