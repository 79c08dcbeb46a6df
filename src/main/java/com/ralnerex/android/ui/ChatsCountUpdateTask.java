/*
 * Gets the chat count from the conversation control in doInBackground, off the UI thread, and
 * onPostExecute, on the UI thread, sets that count on the activity's chat tab icon.
 */
package com.ralnerex.android.ui;

import android.os.AsyncTask;

final class ChatsCountUpdateTask extends AsyncTask {
    
    final MainActivity activity;

    ChatsCountUpdateTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    protected final Object doInBackground(Object aobj[]) {
        int newChatsTotal = activity.control.getConversationControl().getChatCount();
		return Integer.valueOf(newChatsTotal);
    }

    protected final void onPostExecute(Object obj) {
    	Integer numNewChats = (Integer)obj;
        activity.chatTabIcon.setCount(numNewChats);
    }
}
