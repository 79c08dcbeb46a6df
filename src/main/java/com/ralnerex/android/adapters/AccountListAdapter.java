/*
 * Backs a list of the user's IM accounts, one row each with a status icon and the login name.
 * reloadAccounts takes the accounts from the app's account controller, then filters and sorts
 * them. onAccountEvent posts an AccountListRefresher to the UI thread, which reloads and then
 * notifies the list. The account list is shared between that reload and the getCount and getItem
 * reads, which are all synchronized on the adapter.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.android.ui.AccountListActivity;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountListAdapter extends BaseAdapter implements AccountListener {
    private final LayoutInflater inflater;
    private final List<IMAccount> accounts;
    private final AccountListActivity activity;

    public AccountListAdapter(AccountListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.accounts = new ArrayList<IMAccount>();
        // Filled at construction, so the list already has data before any view asks for rows.
        reloadAccounts();
    }

    /**
     * Rebuilds the list in place. An IllegalStateException is swallowed. If it is thrown before
     * the clear, the old list stays. If it is thrown later, the list holds only what was added so
     * far, unsorted.
     */
    final synchronized void reloadAccounts() {
        try {
            final AccountController accountControl = AppControl.getInstance().getAccountControl();
            accounts.clear();
            final IMAccountFactory imAccountFactory = accountControl.getAccountStore();
            for (final IMAccount account : accountControl.getAccounts()) {
                // Keeps an account only when its network name is not MASTER in any case, its type
                // is enabled, and, if any types are marked active, its type is one of them.
                if (!account.getNetworkName().equalsIgnoreCase("MASTER") && imAccountFactory.isEnabled(account.getType())
                        && (!imAccountFactory.hasActiveTypes() || imAccountFactory.isActive(account.getType()))) {
                    accounts.add(account);
                }
            }
            Collections.sort(accounts, new AccountComparator(this));
        } catch (final IllegalStateException e) {
        }
    }

    @Override
    public final void onAccountEvent(AccountEvent arg0) {
        activity.runOnUiThread(new AccountListRefresher(this));
    }

    public synchronized final int getCount() {
        return accounts.size();
    }

    /**
     * Returns null only for an empty list; any other out-of-range index still throws.
     */
    public synchronized final Object getItem(int i) {
        return accounts.isEmpty() ? null : accounts.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final int getItemViewType(int i) {
        return 0;
    }

    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        // A view without a tag gets a new ViewHolder. Otherwise the cached icon and label views
        // are reused, which avoids findViewById on each bind.
        View view = AndroidUtils.obtainView(inflater, convertView, viewGroup, R.id.accountListItem, R.layout.linear_layout_list_item2);
        ViewHolder viewHolder = null;
        if (view.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.icon = ((ImageView) view.findViewById(R.id.icon));
            viewHolder.label = ((TextView) view.findViewById(R.id.firstLine));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        IMAccount imAccount = (IMAccount) getItem(i);

        Drawable icon = null;
        // Priority 2 shows the online status icon, 1 and 4 show the platform sync icon, and 3 or
        // any other value shows the offline icon.
        switch (imAccount.getPriority()){
            case 2:
                icon = activity.getResources().getDrawable(StatusIcons.getAccountStatusIcon(imAccount, OnlineStatus.ONLINE));
                break;
            case 1:
            case 4:
                icon = activity.getResources().getDrawable(android.R.drawable.ic_popup_sync);
                break;
            case 3:
            default:
                icon = activity.getResources().getDrawable(StatusIcons.getAccountStatusIcon(imAccount, OnlineStatus.OFFLINE));
                break;
        }

        viewHolder.icon.setImageDrawable(icon);
        // An animated drawable does not play by itself, so start is called after it is set on the
        // view.
        if (icon instanceof AnimationDrawable){
            ((AnimationDrawable) icon).start();
        }
        String loginName = imAccount.getLoginName();
        viewHolder.label.setText(loginName);

        return view;
    }

    public final int getViewTypeCount() {
        return 1;
    }

    /**
     * A row is enabled only when getItem finds an account at that index.
     */
    public final boolean isEnabled(int i) {
        return (null != getItem(i));
    }
}
