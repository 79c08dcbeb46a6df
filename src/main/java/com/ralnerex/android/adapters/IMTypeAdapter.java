/*
 * Lists IM types as rows of a type icon and type name, for a spinner. The set passed in is copied
 * into a Vector in the set's iteration order. setTypes can later replace the contents with or
 * without notifying observers.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class IMTypeAdapter extends BaseAdapter {

	private final List<IMType> types;
    private LayoutInflater inflater;
    private Context context;

    public IMTypeAdapter(Context context, Set<IMType> types){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.types = new Vector<IMType>();
        setTypes(types, false);
    }

    /**
     * Replaces the contents rather than the list object, so the final field keeps pointing at the
     * same Vector. The constructor passes false, so nothing is notified while the adapter is being
     * built. A null set throws from addAll.
     */
    public synchronized void setTypes(Set<IMType> types, boolean flag){
        this.types.clear();
        this.types.addAll(types);
        if(flag)
            notifyDataSetChanged();
    }

    public synchronized final int getCount() {
        return types.size();
    }

    public synchronized final Object getItem(int i) {
        return types.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View convertView, ViewGroup parent) {
        IMType imtype =(IMType) getItem(i);

        if(convertView == null){
            convertView = inflater.inflate(R.layout.spinner_imtype_item, parent, false);
            // Adds 10dp of padding on the left, top and bottom, but only when a view is first
            // inflated; recycled views keep what they already have.
            int paddingDpi10 = (int)(context.getResources().getDisplayMetrics().density * 10);
            convertView.setPadding(paddingDpi10, paddingDpi10, 0, paddingDpi10);
        }

        ((ImageView) convertView.findViewById(R.id.accountIMTypeIcon)).setImageResource(StatusIcons.getTypeStatusIcon(imtype, ""));
        ((TextView) convertView.findViewById(R.id.accountIMType)).setText(imtype.getIMTypeName());

        return convertView;
    }
}
