/*
 * Feeds the set of supported instant-messaging network types to a spinner, showing each type's
 * icon and name. updateList copies the types into a Vector in the set's iteration order, and the
 * constructor also uses it. Callers pass invalidate as true to make the spinner redraw. Rows are
 * inflated and padded once, then reused.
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
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.util.ResourceUtils;

import java.util.Set;
import java.util.Vector;

public final class NetworkSpinnerAdapter extends BaseAdapter
{
    private final Vector<IMAccount.IMType> supportedNetworks;
    private LayoutInflater inflater;
    private Context context;

    public NetworkSpinnerAdapter(Context context, Set<IMAccount.IMType> supportedNetworks)
    {
        this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;

        this.supportedNetworks = new Vector<IMAccount.IMType>();

        // False here, so no change notification is sent during construction.
        updateList(supportedNetworks, false);
    }

    public synchronized void updateList(Set<IMAccount.IMType> supportedNetworks, boolean invalidate)
    {
        // Clearing first makes the call a full replacement, so types absent from the new set drop
        // out.
        this.supportedNetworks.clear();
        this.supportedNetworks.addAll(supportedNetworks);

        if (invalidate)
        {
            notifyDataSetChanged();
        }
    }

    public synchronized int getCount()
    {
        return this.supportedNetworks.size();
    }

    public synchronized Object getItem(int position)
    {
        return this.supportedNetworks.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        IMAccount.IMType network = (IMAccount.IMType)getItem(position);

        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.network_spinner_row, parent, false);

            // Padding is set only when a row is first inflated, so recycled rows keep it. Density
            // 2.0 gives (int)20.0 = 20 pixels on the left, top and bottom. With no getDropDownView
            // override, drop-down rows also come through this method.
            float scale = this.context.getResources().getDisplayMetrics().density;
            int paddingPixels = (int)(10.0F * scale);

            convertView.setPadding(paddingPixels, paddingPixels, 0, paddingPixels);
        }

        ((ImageView)convertView.findViewById(R.id.network_spinner_icon)).setImageResource(ResourceUtils.getNetworkIconID(network));
        ((TextView)convertView.findViewById(R.id.network_spinner_text)).setText(network.getIMTypeName());

        return convertView;
    }
}
