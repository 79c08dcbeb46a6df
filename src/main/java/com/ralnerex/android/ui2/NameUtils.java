package com.ralnerex.android.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.text.Normalizer;

/**
 * Text helpers for the names, labels and hints shown on the screens.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * Strips accents, so a search typed without them still matches. Null gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The account as "login (network)", e.g. "jane@example.com (Yahoo)".
     */
    public static CharSequence accountLabel(IMAccount account, Context context) {
        return account.getLoginName() + " (" + account.getServiceName() + ")";
    }

    /**
     * The text with its first letter in upper case.
     */
    public static String toLabel(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The text in italics, as a field hint.
     */
    public static CharSequence toHint(CharSequence text) {
        SpannableString hint = new SpannableString(text);
        hint.setSpan(new StyleSpan(Typeface.ITALIC), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hint;
    }

    /**
     * The text underlined, so it reads as a link.
     */
    public static CharSequence formatLinks(CharSequence text) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new UnderlineSpan(), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * The text preceded by the drawable as an icon.
     *
     * @param alignment an {@link ImageSpan} alignment, e.g. {@link ImageSpan#ALIGN_BASELINE}
     */
    public static CharSequence buildLabel(String text, int drawableId, Context context, int alignment) {
        Drawable icon = context.getResources().getDrawable(drawableId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString label = new SpannableString("  " + text);
        label.setSpan(new ImageSpan(icon, alignment), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return label;
    }
}
