/*
 * Confirmation handler that removes the chat's current contact, if one is set, then closes the
 * contact options dialog when it is showing; it ignores which button was pressed.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ConfirmRemoveListener implements DialogInterface.OnClickListener
  {
    final ChatActivity activity;
     
     ConfirmRemoveListener(final ChatActivity chatActivity) {
       activity = chatActivity;	
     }
	  
       public final void onClick(final DialogInterface dialog, final int which) {
                        if (activity.currentContact != null) {
                          activity.controller.getContactControl().removeContact(activity.currentContact);
                        }
                        if (activity.contactOptionsDialog != null && activity.contactOptionsDialog.isShowing()) {
                          activity.contactOptionsDialog.dismiss();
                        }
       }
   }
