package com.ralnerex.android.ui.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.ui.PreziActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first-contact notice opens the presentation screen, whose pages page through; the button
 * on the last page closes it with OK, and the notice is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirstContactPromptTest {

    @Test
    public void pagesPageThroughAndTheLastOneCloses() {
        final FirstContactPrompt prompt = new FirstContactPrompt(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        prompt.show(host);
        final Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(prompt.hasShownNotice());

        final PreziActivity prezi = Robolectric.buildActivity(PreziActivity.class, started).setup().get();
        final ViewPager pager = (ViewPager) prezi.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        findButton(pager).performClick();
        assertTrue(prezi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prezi).getResultCode());
    }

    private static Button findButton(final View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final Button button = findButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
