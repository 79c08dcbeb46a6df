/*
 * Shows a grid of emoticons for one IM account type and forwards each emoticon click to the
 * listener given at construction. The grid adapter is rebuilt only when setIMType receives a
 * different type, and the D-pad center key fires the click of the selected cell.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.adapters.EmoticonSelectorGridAdapter;
import com.ralnerex.android.drawable.EmoticonImageView;
import com.ralnerex.sdk.domain.account.im.IMAccount;

public class EmoticonSelectorDialog extends Dialog {

    private View.OnClickListener onClickListener;
    private IMAccount.IMType imType;

    public EmoticonSelectorDialog(Context context, View.OnClickListener listener) {
        super(context);
        onClickListener = listener;
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // DPAD center clicks the selected emoticon
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // While a cell is selected, the event is consumed on both key down and key up,
                    // but the click fires only on up, so one press clicks once.
                    final GridView grid = (GridView) findViewById(R.id.emoticon_selector_grid);
                    final View selection = grid.getSelectedView();
                    if (selection != null) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            final EmoticonImageView emoticonItemElement = (EmoticonImageView) selection.findViewById(R.id.emoticon_item_element);
                            emoticonItemElement.performClick();
                        }
                        return true;
                    }
                }
                // Without a selection, or for any other key, the dialog's default key handling
                // applies.
                return false;
            }
        });
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.emoticon_selector);
    }

    public IMAccount.IMType getIMType() {
        return imType;
    }

    public void setIMType(IMAccount.IMType imType) {
        // An unchanged type, including null on a fresh dialog, leaves the grid and its adapter as
        // they are.
        if (this.imType != imType) {
            this.imType = imType;
            updateEmoticons();
        }
    }

    private void updateEmoticons() {
        final GridView grid = (GridView) findViewById(R.id.emoticon_selector_grid);
        // A fresh adapter for each type hands the stored listener to the emoticon views.
        grid.setAdapter(new EmoticonSelectorGridAdapter(getContext(), imType, onClickListener));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs an analytics event each time the dialog is started.
        FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.DLG_EMOTICONS);
    }
}
