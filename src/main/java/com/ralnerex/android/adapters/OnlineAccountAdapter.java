/*
 * Offers the accounts that are at priority 2 and support groups, for a spinner where one is
 * picked. reloadOnlineAccounts filters the controller's accounts and keeps them in their given
 * order, without sorting. onAccountEvent posts an OnlineAccountRefresher to the UI thread to
 * reload and notify. Reads and reloads of the list are synchronized on the adapter.
 */
package com.ralnerex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OnlineAccountAdapter extends BaseAdapter implements AccountListener {

    private List<IMAccount> accounts;
    private LayoutInflater inflater;
    private Activity activity;

    public OnlineAccountAdapter(Activity activity){
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.accounts = new ArrayList<IMAccount>();
        reloadOnlineAccounts();
    }

    /**
     * Clears first, so when the controller throws IllegalStateException the list is left empty or
     * partly filled; the exception is swallowed.
     */
    final synchronized void reloadOnlineAccounts() {
        try {
            accounts.clear();

            Iterator<IMAccount> imAccountIterator = AppControl.getInstance().getAccountControl().getAccounts().iterator();

            while(imAccountIterator.hasNext()){
                IMAccount account = imAccountIterator.next();
                // Priority 2 is the value that shows the online icon in the account list. An
                // account qualifies only with that priority and group support.
                if(account.getPriority() == 2 &&
                        account.supportsGroups() == true){
                    accounts.add(account);
                }
            }
        } catch (final IllegalStateException e) {
        }
    }

    @Override
    public final void onAccountEvent(AccountEvent event) {
        // The reload and notify run through runOnUiThread, which runs the task at once if the
        // caller is already on the UI thread.
        activity.runOnUiThread(new OnlineAccountRefresher(this));
    }

    public synchronized final int getCount() {
        return accounts.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Ten dp in whole pixels, e.g. 20 at density 2.0. It applies to drop-down rows only, and
        // the right padding stays at zero.
        int paddingDpi10 = (int)(activity.getResources().getDisplayMetrics().density * 10);
        View v = super.getDropDownView(position, convertView, parent);
        v.setPadding(paddingDpi10, paddingDpi10, 0, paddingDpi10);
        return v;
    }

    /**
     * Any out-of-range index throws, including 0 on an empty list.
     */
    public synchronized final Object getItem(int i) {
        return accounts.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the spinner_imtype_item layout. The icon comes from the IM type, and the text is the
     * user id (getUserId), not the login name.
     */
    public final View getView(int i, View convertView, ViewGroup parent) {
        IMAccount imAccount = (IMAccount) getItem(i);

        if(convertView == null){
            convertView = inflater.inflate(R.layout.spinner_imtype_item, parent, false);
        }

        ((ImageView) convertView.findViewById(R.id.accountIMTypeIcon)).setImageResource(StatusIcons.getTypeStatusIcon(imAccount.getType(), ""));
        ((TextView) convertView.findViewById(R.id.accountIMType)).setText(imAccount.getUserId());

        return convertView;
    }

}
