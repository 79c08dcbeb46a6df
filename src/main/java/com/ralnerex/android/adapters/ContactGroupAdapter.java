/*
 * Supplies contact groups to a list or drop-down, one group_item row per group showing its name.
 * setGroups swaps in a new list and notifies observers. Drop-down rows reuse getView and get extra
 * padding.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.sdk.domain.contact.Group;

import java.util.ArrayList;
import java.util.List;

public final class ContactGroupAdapter extends BaseAdapter {

    private List<Group> groups;
    private LayoutInflater inflater;
    private Context context;

    public ContactGroupAdapter(Context context){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = new ArrayList<Group>();
    }

    /**
     * Rejects null. Keeps the caller's list object itself, not a copy, so later changes the caller
     * makes to it reach this adapter directly.
     */
    public synchronized void setGroups(List<Group> groups){
        if (groups == null){
            throw new IllegalArgumentException("groups can't be null");
        }
        this.groups = groups;
        notifyDataSetChanged();
    }

    public synchronized final int getCount() {
        return groups.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Ten density-independent pixels in raw pixels; at density 1.5 this is 15. The cast
        // truncates, so density 1.33 gives 13.
        int paddingDpi10 = (int) (context.getResources().getDisplayMetrics().density * 10);
        View v = super.getDropDownView(position, convertView, parent);
        // Padding goes on the left, top and bottom only; the right edge stays at zero.
        v.setPadding(paddingDpi10, paddingDpi10, 0, paddingDpi10);
        return v;
    }

    public synchronized final Object getItem(int i) {
        return groups.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View convertView, ViewGroup parent) {
        Group group = (Group) getItem(i);

        // Only a missing view is inflated; a recycled one keeps its layout and just gets the new
        // name.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.group_item, parent, false);
        }

        TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
        groupName.setText(group.getName());

        return convertView;
    }

}
