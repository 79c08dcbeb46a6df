/*
 * Lets the D-pad centre key pick the highlighted emoticon. It finds the grid's selected cell and
 * clicks that cell's emoticon view, just as a touch would.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.ralnerex.android.drawable.EmoticonImageView;

final class EmoticonDialogKeyListener implements DialogInterface.OnKeyListener {
    
    final EmoticonDialog dialog;
    
    EmoticonDialogKeyListener(EmoticonDialog d) {
        dialog = d;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            GridView gridView = (GridView) this.dialog.findViewById(R.id.emoticonSelector);
            View view = gridView.getSelectedView();
            if (view != null) {
                EmoticonImageView emoticon = (EmoticonImageView) view.findViewById(R.id.emoticon);
                emoticon.performClick();
                return true;
            }
        }
        // Other keys, or a key press with no selected cell, return false, so the dialog handles
        // them in the usual way.
        return false;
    }
}
