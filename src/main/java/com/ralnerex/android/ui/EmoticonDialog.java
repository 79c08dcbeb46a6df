/*
 * Title-less dialog that shows an emoticon grid for one IM type. The constructor installs the key
 * listener and the layout. setImType replaces the grid's adapter only when the type changes, and
 * passes the caller's click listener on to the new adapter. Each start of the dialog logs an
 * analytics event.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.adapters.EmoticonAdapter;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

/**
 * Dialog used for emoticon picking
 *
 */
public final class EmoticonDialog extends Dialog {

    private IMType imType;
    private View.OnClickListener clickListener;

    public EmoticonDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        clickListener = onClickListener;
        setOnKeyListener(new EmoticonDialogKeyListener(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.emoticon_picker);
    }
    
    public void setImType(IMType type) {
        // Setting the same type again keeps the current adapter. Because imType starts null, the
        // first call with a non-null type always builds one.
        if (imType != type) {
            imType = type;
            GridView gridView = (GridView) findViewById(R.id.emoticonSelector);
            gridView.setAdapter(new EmoticonAdapter(getContext(), imType, clickListener));
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryLogger.getInstance().logEvent(EventType.DLG_EMOTICONS);
    }
}
