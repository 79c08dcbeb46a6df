/*
 * Hides the soft keyboard on any touch of the view it is attached to, using that view's window
 * token. It returns false, so the touch still goes on to the view's own handling.
 */
package com.ralnerex.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTouchListener implements View.OnTouchListener {
    
    final ChatActivity activity;
    
    HideKeyboardTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }
}
