/*
 * Shows a swipeable series of pages from the int array extra prezi_pages, one fragment per entry,
 * with a circle indicator and an optional footer layout. The current page index is saved across
 * recreation and restored after the adapter is set. Closing through onCloseClicked returns
 * RESULT_OK.
 */
package com.ralnerex.android.commons.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.ralnerex.android.commons.LayoutIds;
import com.ralnerex.android.commons.ViewIds;
import com.viewpagerindicator.CirclePageIndicator;

public class PreziActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private PreziPagerAdapter adapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    public void onCloseClicked(final View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.prezi_main);

        final int[] pagesArray = getIntent().getIntArrayExtra("prezi_pages");
        // A missing array fails at once instead of showing an empty pager.
        if (pagesArray == null) {
            throw new IllegalArgumentException("'prezi_pages' parameter must be specified!");
        }
        adapter = new PreziPagerAdapter(pagesArray, getSupportFragmentManager());
        pager = (ViewPager) findViewById(ViewIds.pager);
        pager.setAdapter(adapter);

        indicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        indicator.setViewPager(pager);
        indicator.a(true);
        // The indicator acts as the pager's listener and forwards page events, so the empty
        // callbacks below are reached through it.
        indicator.setOnPageChangeListener(this);

        if (bundle != null) {
            // Restored after setAdapter so that the saved index refers to pages that exist.
            pager.setCurrentItem(bundle.getInt("currentPageNumber"));
        }

        // -1 means no footer; any other value is inflated into the stub as a layout resource.
        final int layout = getIntent().getIntExtra("prezi_footer_layout", -1);
        if (layout != -1) {
            final ViewStub stub = (ViewStub) findViewById(ViewIds.footer);
            stub.setLayoutResource(layout);
            stub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPageNumber", pager.getCurrentItem());
    }
}
