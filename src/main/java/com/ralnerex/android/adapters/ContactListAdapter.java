/*
 * Flattens the contact groups into one list in which each group header is followed by the contacts
 * shown for it. Contacts are filtered by the quick search text and, optionally, by online status.
 * rebuildItems recomputes the two parallel group and contact arrays under the adapter's lock. The
 * synchronized getCount and getItem walk those arrays to map a flat position to a header or a
 * contact. Contact events and image cache puts pass through a throttle: most of them wait for a
 * delayed refresh thread that each new event pushes back, while every sixteenth event refreshes at
 * once.
 */
package com.ralnerex.android.adapters;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.drawable.BuddyIconView;
import com.ralnerex.android.ui2.NameUtils;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.android.control.GroupController;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.ContactGroup;
import com.ralnerex.sdk.domain.contact.GroupMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contact groups with their contacts, filtered by the quick search text and, if <code>onlineOnly</code>
 * is set, by online status.
 */
public final class ContactListAdapter extends BaseAdapter implements ContactListener, CacheObserver {
    /**
     * Because throttledRefresh compares with a post-increment, the sixteenth event after a reset
     * refreshes immediately.
     */
    private static final int REFRESH_ITEMCOUNT = 15;
    /**
     * Milliseconds that a delayed refresh waits after the latest event; each new event restarts
     * this wait.
     */
    private static final int REFRESH_DELAY = 1000; // one second

    private final AppControl dataController;
    private final ListActivity activity;
    /**
     * Non-null while a delayed refresh is pending; it is created in startRefreshThread and cleared
     * in stopRefreshThread, both under the adapter lock.
     */
    private DelayedRefreshThread refreshThread;
    /**
     * Only reset when it reaches REFRESH_ITEMCOUNT; delayed refreshes leave it as it is.
     */
    private int refreshCounter = 0;
    /**
     * Absolute time in System.currentTimeMillis terms after which the delayed thread may refresh;
     * that thread reads it through getNextRefreshTime.
     */
    private long nextRefreshTime = 0;

    private final LayoutInflater inflater;

    /**
     * groupedItems[0] holds the ContactGroups, groupedItems[1] the List&lt;Contact&gt; shown for each of them
     */
    private final Object[][] groupedItems;
    /**
     * Read by both rebuildItems and filterContacts; setOnlineOnly changes it and then refreshes.
     */
    private boolean onlineOnly;

    /**
     * Construct a new ListAdapter for this list.
     * 
     * @param context
     */
    public ContactListAdapter(final ListActivity activity, final Context context, final AppControl dataController) {
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both rows are replaced on every rebuild, each sized to the number of groups shown.
        groupedItems = new Object[2][];
        this.dataController = dataController;
        // Builds the initial arrays so that getCount and getItem work before any refresh;
        // onlineOnly is still false at this point.
        rebuildItems();
    }

    /**
     * Returns the contacts of one group that should be shown. A non-blank filter is lowercased and
     * then normalized. Each contact's display name, name and status message is normalized, then
     * lowercased, and tested for containing the filter; a match on any of them keeps the contact.
     * Next, if onlineOnly is set, contacts whose status is OFFLINE are dropped, while a null
     * status is kept.
     */
    private List<Contact> filterContacts(final ContactGroup contactGroup) {
        // First check quick search filter
        List<Contact> itemEntries = null;
        final String filter = dataController.getQuickSearchFilter();
        // A filter of only spaces counts as none, so itemEntries stays null and the group's
        // getContacts list is used as is below.
        if (filter != null && filter.trim().length() > 0) {
            String quickFilter = NameUtils.normalize(filter.toLowerCase());
            itemEntries = new ArrayList<Contact>();
            final List<Contact> contacts = contactGroup.getContacts();
            for (Contact contact : contacts) {
                if (NameUtils.normalize(contact.getDisplayName()).toLowerCase().contains(quickFilter)
                        || NameUtils.normalize(contact.getName()).toLowerCase().contains(quickFilter)
                        || NameUtils.normalize(contact.getStatusMessage()).toLowerCase().contains(quickFilter)) {
                    itemEntries.add(contact);
                }
            }
        }
        if (itemEntries == null) {
            itemEntries = contactGroup.getContacts();
        }

        // then check online only flag
        if (onlineOnly) {
            final List<Contact> filteredList = new ArrayList<Contact>();
            for (final Contact contact : itemEntries) {
                final OnlineStatus s = contact.getStatus();
                if (s != OnlineStatus.OFFLINE) {
                    filteredList.add(contact);
                }
            }
            itemEntries = filteredList;
        }

        return itemEntries;
    }

    /**
     * Groups themselves are only hidden in ONLINEOFFLINE mode with onlineOnly set, where the group
     * whose user data equals OFFLINE is left out. In other modes offline contacts are removed per
     * group by filterContacts, so a group can remain with zero contacts.
     */
    final void rebuildItems() {
        final GroupController groupController = dataController.getContactControl().getGroupController();
        final List<ContactGroup> allGroups = groupController.getGroupList().getChildren();
        List<ContactGroup> groupList;
        if (groupController.getGroupMode() == GroupMode.ONLINEOFFLINE && onlineOnly) {
            groupList = new ArrayList<ContactGroup>();
            for (ContactGroup group : allGroups) {
                if (!OnlineStatus.OFFLINE.equals(group.getUserData())) {
                    groupList.add(group);
                }
            }
        } else {
            groupList = allGroups;
        }

        // Both rows are replaced and filled inside the same lock that getCount and getItem take,
        // so those readers never see rows of different lengths.
        synchronized (this) {
            for (int i = 0; i < groupedItems.length; i++) {
                groupedItems[i] = new Object[groupList.size()];
            }

            for (int x = 0; x < groupList.size(); x++) {
                final ContactGroup group = groupList.get(x);
                final List<Contact> filteredList = filterContacts(group);
                groupedItems[0][x] = group;
                groupedItems[1][x] = filteredList;
            }
        }
    }

    /**
     * Example: starting from 0, calls 1 to 15 see the counter values 0 to 14 and schedule the
     * delayed refresh. Call 16 sees 15, resets the counter to 0 and refreshes at once.
     */
    private void throttledRefresh() {
        if (refreshCounter++ == REFRESH_ITEMCOUNT) {
            refreshCounter = 0;
            refresh();
        } else {
            startRefreshThread();
        }
    }

    private synchronized void startRefreshThread() {
        // repeated requests only push back nextRefreshTime; the thread that is
        // already running waits for it, so at most one refresh thread exists
        nextRefreshTime = System.currentTimeMillis() + REFRESH_DELAY;
        if (refreshThread == null) {
            refreshThread = new DelayedRefreshThread(this);
            refreshThread.start();
        }
    }

    synchronized long getNextRefreshTime() {
        return nextRefreshTime;
    }

    /**
     * Cancelling only sets the thread's flag; a sleeping thread sees it when it wakes and then
     * skips its refresh.
     */
    public synchronized void stopRefreshThread() {
        if (refreshThread != null) {
            refreshThread.cancel();
            refreshThread = null;
        }
    }

    /**
     * Sets the view between all and online only
     * 
     * @param b
     */
    public void setOnlineOnly(boolean b) {
        // Setting the same value again does nothing, so no needless rebuild happens.
        if (b != onlineOnly) {
            onlineOnly = b;
            refresh();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The rebuild and notifyDataSetChanged run together on the UI thread, where the list reads the
     * adapter. The pending delayed thread is then stopped, because this refresh already covers
     * what it waited for, and the next event starts a new one. When the delayed thread itself
     * calls refresh, stopRefreshThread just marks that thread cancelled and clears the field.
     */
    public void refresh() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rebuildItems();
                    notifyDataSetChanged();
                } catch (IllegalStateException e) {
                }
            }
        });
        stopRefreshThread();
    }

    // *********************************************************************************************
    // ListAdapter implementation
    // *********************************************************************************************

    @Override
    synchronized public int getCount() {
        // One row per group header plus one row per contact shown under it.
        int res = groupedItems[0].length; // groupcount
        for (int x = 0; x < groupedItems[1].length; x++) {
            res += ((List) groupedItems[1][x]).size();
        }
        return res;
    }

    /**
     * Walks the groups with c as the flat position of the current header; that group's contacts
     * occupy positions c+1 through c+size. Example: group A with 2 contacts and group B with 1
     * give 0 header A, 1 and 2 A's contacts, 3 header B, 4 B's contact. For position 4, group A
     * fails both tests and c becomes 3, then 4 <= 3+1 picks data.get(4-3-1), B's first contact. A
     * position past the end returns null.
     */
    @Override
    synchronized public Object getItem(int position) {
        Object item = null;

        for (int x = 0, c = 0; x < groupedItems[0].length; x++) {
            ContactGroup group = (ContactGroup) groupedItems[0][x];
            List data = (List) groupedItems[1][x];
            if (position == c) {
                try {
                    GroupController groupController = dataController.getContactControl().getGroupController();
                    String userDataString = group.getUserData().toString();
                    // In ONLINEOFFLINE mode the raw ONLINE and OFFLINE names are replaced by
                    // localized header strings; every other label is the user data's toString.
                    if (groupController.getGroupMode() == GroupMode.ONLINEOFFLINE) {
                        if (OnlineStatus.ONLINE.toString().equalsIgnoreCase(userDataString)) {
                            userDataString = activity.getString(R.string.srkuslistheader_online);
                        } else if (OnlineStatus.OFFLINE.toString().equalsIgnoreCase(userDataString)) {
                            userDataString = activity.getString(R.string.srkuslistheader_offline);
                        }
                    }
                    item = new GroupHeaderItem(userDataString, data.size());
                } catch (IllegalStateException e) {
                    // An IllegalStateException still yields a header, with an empty label but the
                    // right contact count.
                    item = new GroupHeaderItem("", data.size());
                }
                break;
            } else {
                if (position <= c + data.size()) {
                    // item in group
                    item = data.get(position - c - 1);
                    break;
                }
                c += 1 + data.size();
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for contacts and 1 for headers, in step with getViewTypeCount returning 2, so
        // a recycled row is only handed to rows of the same kind.
        return getItem(position) instanceof Contact ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // For a position past the end the item is null and neither branch runs, so convertView is
        // returned unchanged.
        final Object item = getItem(position);

        View view = convertView;

        if (item instanceof Contact) {
            view = AndroidUtils.inflateOrReuse(inflater, view, parent, R.id.stub_buddy_list_contact, R.layout.buddy_list_contact);
            
            final Contact contact = (Contact) item;

            ContactRowHolder holder;
            // The holder is stored as the view's tag on first use, so later binds of a recycled
            // row skip the findViewById lookups.
            if (view.getTag() == null) {
                holder = new ContactRowHolder();
                holder.buddyIcon = (BuddyIconView) view.findViewById(R.id.buddy_list_contact_status);
                holder.avatarImage = (ImageView) view.findViewById(R.id.buddy_list_contact_icon);
                holder.statusMessageText = (TextView) view.findViewById(R.id.buddy_list_contact_text1);
                holder.groupText = (TextView) view.findViewById(R.id.buddy_list_contact_text2);
                holder.nameText = (TextView) view.findViewById(R.id.buddy_list_contact_name);

                view.setTag(holder);
            } else {
                holder = (ContactRowHolder) view.getTag();
            }

            holder.buddyIcon.setContact(contact);
            try {
                holder.avatarImage.setImageBitmap(dataController.getDataStore().getFullImageCache().getBitmap(
                        contact.getDisplayPicture()));
            } catch (IllegalStateException e) {
                holder.avatarImage.setImageBitmap(null);
            }
            // A null or empty status message hides the line so that it takes no space.
            if (null == contact.getStatusMessage() || "".equals(contact.getStatusMessage())) {
                holder.statusMessageText.setVisibility(View.GONE);
            } else {
                holder.statusMessageText.setText(contact.getStatusMessage());
                holder.statusMessageText.setVisibility(View.VISIBLE);
            }
            int statusId = StatusIcons.getStatusLabelId(contact.getStatus());

            // A label id of 0 means there is no status label to show; otherwise the label is shown
            // wrapped in parentheses.
            if (statusId != 0) {
                holder.groupText.setText("(" + activity.getString(statusId) + ")");
                holder.groupText.setVisibility(View.VISIBLE);
            } else {
                holder.groupText.setVisibility(View.GONE);
            }

            holder.nameText.setText(contact.getDisplayName());

        } else if (item instanceof GroupHeaderItem) {
            view = AndroidUtils.inflateOrReuse(inflater, view, parent, R.id.stub_buddy_list_header, R.layout.buddy_list_header);
            final GroupHeaderItem groupItem = (GroupHeaderItem) item;
            final TextView txt = (TextView) view;
            // Example: a header labelled Work with 3 contacts reads "Work (3)".
            txt.setText(groupItem.getLabel() + " (" + groupItem.getContactCount() + ")");
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Headers cannot be selected, which is why areAllItemsEnabled returns false.
        return !(getItem(position) instanceof GroupHeaderItem);
    }

    @Override
    public void onContactEvent(final ContactEvent event) {
        // Goes through the throttle, so a burst of events causes only a few rebuilds.
        throttledRefresh();
    }

    @Override
    public void onPut(final String key) {
        // A newly cached image can change a contact's avatar, so it is handled like a contact
        // change.
        throttledRefresh();
    }

    /**
     * Removing an image from the cache triggers no refresh.
     */
    @Override
    public void onRemove(final String key) {

    }
}
