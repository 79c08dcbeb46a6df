/*
 * Builds a started Activity with the tabs layout and gives a tab spec its indicator through
 * TabHelper.setTabIconResource before the tab is added. It then reads the first indicator back to
 * check that its title shows the label string and its icon view holds a drawable.
 */
package com.ralnerex.android.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnerex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tab indicators are built from resource numbers written into the code; the generated
 * resources must keep those numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabHelperTest {

    @Test
    public void tabIndicatorIsInflatedFromThePinnedLayout() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.tabs);
        final TabHost host = activity.findViewById(android.R.id.tabhost);
        // TabHost.setup() has to come after setContentView and before addTab, since a TabHost
        // found by id only gets its tab widget and content frame there; adding a tab without it
        // fails.
        host.setup();
        final TabHost.TabSpec spec = host.newTabSpec("contacts").setContent(tag -> new View(activity));

        TabHelper.setTabIconResource(spec, activity, R.string.label_tab_buddies2, R.drawable.icon_tab_contacts);
        host.addTab(spec);

        final View indicator = host.getTabWidget().getChildTabViewAt(0);
        final TextView title = indicator.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.label_tab_buddies2), title.getText().toString());
        assertNotNull(((ImageView) indicator.findViewById(R.id.icon)).getDrawable());
    }
}
