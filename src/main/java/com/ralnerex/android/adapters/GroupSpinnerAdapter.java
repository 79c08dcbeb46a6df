/*
 * Feeds a list of groups to a spinner, showing each group's name in a row inflated from a layout.
 * The list starts empty and is replaced as a whole through setGroups, which notifies observers so
 * the spinner redraws. Count, item lookup and replacement share one lock.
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

public final class GroupSpinnerAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<Group> groups;

    public GroupSpinnerAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        groups = new ArrayList<Group>();
    }

    public synchronized int getCount()
    {
        return this.groups.size();
    }

    public synchronized Object getItem(int position)
    {
        return this.groups.get(position);
    }

    /**
     * Keeps the given list object itself as the backing list. Null is refused with an exception
     * rather than stored.
     */
    public synchronized void setGroups(List<Group> groups)
    {
        if (groups == null)
        {
            throw new IllegalArgumentException("groups can't be null");
        }

        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * The id is just the position, so ids follow positions when the list is replaced.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Group group = (Group)getItem(position);

        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.group_spinner_row, parent, false);
        }

        ((TextView)convertView.findViewById(R.id.group_spinner_text)).setText(group.getName());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // BaseAdapter's default drop-down builds rows through getView, and 10 density-independent
        // pixels of padding are then added on the left, top and bottom. For example, density 1.5
        // gives (int)15.0 = 15 pixels.
        float scale = this.context.getResources().getDisplayMetrics().density;
        int paddingPixels = (int)(10.0F * scale);

        View view = super.getDropDownView(position, convertView, parent);

        view.setPadding(paddingPixels, paddingPixels, 0, paddingPixels);

        return view;
    }
}
