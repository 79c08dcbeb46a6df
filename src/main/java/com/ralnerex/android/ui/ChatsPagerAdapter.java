/*
 * Pager adapter with exactly two pages, positions 0 and 1; each is a new DummyFragment built with
 * its position.
 */
package com.ralnerex.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class ChatsPagerAdapter extends FragmentPagerAdapter {

    public ChatsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public final int getCount() {
        return 2;
    }

    public final Fragment getItem(int position) {
        return DummyFragment.newInstance(position);
    }
}
