package com.ralnerex.android.commons.ui.prezi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the presentation screen: it shows the layout whose id it was made with. The id is
 * kept in the arguments, so the page can be made again after the screen is re-created.
 */
public class PreziPageFragment extends Fragment {

    private static final String ARG_LAYOUT_ID = "prezi_page_layout";

    /**
     * @param layoutId the layout the page shows
     * @return a new page
     */
    public static PreziPageFragment newInstance(final int layoutId) {
        final PreziPageFragment page = new PreziPageFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_LAYOUT_ID, layoutId);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
    }
}
