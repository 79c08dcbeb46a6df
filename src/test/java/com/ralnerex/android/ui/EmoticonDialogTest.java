package com.ralnerex.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;

import com.ralnerex.android.R;
import com.ralnerex.android.drawable.EmoticonImageView;
import com.ralnerex.android.emoticons.EmoticonManager;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An emoticon picked in the dialog reaches the chat under the id the chat's click handler takes,
 * and its symbol in a line is drawn as an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmoticonDialogTest {

    @Test
    public void pickedEmoticonReachesTheChatAndIsDrawnAsAnImage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmoticonManager.setResources(activity.getResources());
        final View[] clicked = new View[1];
        final EmoticonDialog dialog = new EmoticonDialog(activity, view -> clicked[0] = view);
        dialog.setImType(IMAccount.IMType.MSN);

        final GridView grid = dialog.findViewById(R.id.emoticonSelector);
        final View cell = grid.getAdapter().getView(0, null, grid);
        final EmoticonImageView emoticon = cell.findViewById(R.id.emoticon);
        emoticon.performClick();

        assertEquals(R.id.emoticon, clicked[0].getId());
        final CharSequence line = EmoticonManager.forType(IMAccount.IMType.MSN).toSpannable("hi " + emoticon.getEmoticon());
        assertEquals(1, ((Spanned) line).getSpans(0, line.length(), ImageSpan.class).length);
    }
}
