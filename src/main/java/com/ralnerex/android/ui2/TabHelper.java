/*
 * Builds custom tab indicators from one layout that holds a title and an icon, and attaches click
 * listeners to tab views.
 */
package com.ralnerex.android.ui2;

import com.ralnerex.android.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public final class TabHelper {

    private static View inflateTabView(Activity activity, int titleId) {
        // With a null parent, layout parameters declared on the layout's root are not applied.
        final View tabView = activity.getLayoutInflater().inflate(R.layout.tab_indicator, null);
        final TextView title = (TextView) tabView.findViewById(R.id.title);
        title.setText(titleId);
        return tabView;
    }

    public static void setTabIconResource(TabHost.TabSpec tab, Activity activity, int titleId, int iconId) {
        final View tabView = inflateTabView(activity, titleId);
        final ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
        icon.setImageResource(iconId);
        // The indicator must be set before the spec is added to its TabHost.
        tab.setIndicator(tabView);
    }

    public static void setTabIconDrawable(TabHost.TabSpec tab, Activity activity, int titleId,
            Drawable drawable) {
        final View tabView = inflateTabView(activity, titleId);
        final ImageView icon = ((ImageView) tabView.findViewById(R.id.icon));
        icon.setImageDrawable(drawable);
        tab.setIndicator(tabView);
    }

    public static void setTabClickListener(TabWidget tabWidget, int index, View.OnClickListener listener) {
        // index must name an existing tab; the listener replaces any earlier click listener on
        // that tab view.
        tabWidget.getChildTabViewAt(index).setOnClickListener(listener);
    }

}
