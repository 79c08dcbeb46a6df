/*
 * Maps each pager position to a PreziPageFragment built from the page id at that index, so the
 * page count equals the array length.
 */
package com.ralnerex.android.commons.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnerex.android.commons.ui.prezi.PreziPageFragment;

final class PreziPagerAdapter extends FragmentPagerAdapter {

    private final int[] pageIds;

    public PreziPagerAdapter(final int[] pageIds, final FragmentManager fm) {
        super(fm);
        this.pageIds = pageIds;
    }

    @Override
    public final int getCount() {
        return pageIds.length;
    }

    @Override
    public final Fragment getItem(int pos) {
        return PreziPageFragment.newInstance(pageIds[pos]);
    }


}
