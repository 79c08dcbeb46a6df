/*
 * Turns emoticon symbols in text into inline images, with one lazily built instance per IM type.
 * setResources must run first. forType then builds and caches a manager, whose constructor parses
 * that type's XML list into a symbol-to-drawable map and a word matcher. applyIcons scans text
 * with the matcher and attaches an ImageSpan over each hit; toSpannable wraps this for plain
 * strings.
 */
package com.ralnerex.android.emoticons;

import com.ralnerex.android.R;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralnerex.android.commons.text.WordMatch;
import com.ralnerex.android.commons.trie.WordMatcher;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EmoticonManager {

    /**
     * One manager per IM type, created on the first forType call for it and never removed here.
     */
    private static final Map<IMType, EmoticonManager> instances
            = new HashMap<IMType, EmoticonManager>();

    /**
     * Shared by all instances for XML loading and drawable lookup; setResources also forwards it
     * to EmoticonParser.
     */
    private static Resources resources;

    /**
     * Symbol to drawable id; the TreeMap keeps symbols sorted, and a repeated symbol keeps the
     * last id read.
     */
    private final Map<String, Integer> symbolIcons = new TreeMap<String, Integer>();
    private final WordMatcher symbolMatcher = WordMatcher.create(2);

    private EmoticonManager(IMType type) {
        loadSymbols(type);
    }

    public static EmoticonManager forType(IMType type) {
        if (resources == null) {
            throw new IllegalStateException("'resources' must be set first!");
        }
        EmoticonManager instance = instances.get(type);
        if (instance == null) {
            instance = new EmoticonManager(type);
            instances.put(type, instance);
        }
        return instance;
    }

    public static void setResources(Resources resources) {
        EmoticonManager.resources = resources;
        EmoticonParser.setResources(resources);
    }

    private void loadSymbols(IMType type) {
        int resource;
        // Types without a list throw here, so forType fails for them before anything is cached.
        switch (type) {
            case FACEBOOK:
            case FBCONNECT:
                resource = R.xml.facebook_emoticons;
                break;
            case YAHOO:
                resource = R.xml.yahoo_emoticons;
                break;
            case ICQ:
                resource = R.xml.icq_emoticons;
                break;
            case GTALK:
                resource = R.xml.gtalk_emoticons;
                break;
            case MYSPACE:
                resource = R.xml.myspace_emoticons;
                break;
            case AIM:
                resource = R.xml.aim_emoticons;
                break;
            case HYVES:
                resource = R.xml.hyves_emoticons;
                break;
            case XMSA:
                resource = R.xml.xms_emoticons;
                break;
            case MSN:
                resource = R.xml.msn_emoticons;
                break;
            default:
                throw new IllegalStateException("No emoticons xml mapping for the IMType: " + type);
        }

        XmlResourceParser parser = resources.getXml(resource);
        try {
            int depth = parser.getDepth();
            // Items are read until the document ends or an end tag rises above the starting depth.
            int anchorDepth = depth + 1;

            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getDepth() < anchorDepth && eventType == XmlPullParser.END_TAG) {
                    // left the element the parser started in
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        String symbol = parser.getAttributeValue(null, "symbol");
                        int icon = parser.getAttributeResourceValue(null, "drawableId", 0);
                        // Items without a drawableId attribute read as 0 and are skipped, so the
                        // matcher only holds symbols that have an icon.
                        if (icon != 0) {
                            symbolIcons.put(symbol, icon);
                            symbolMatcher.addWord(symbol);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors are printed and the symbols read so far are kept; the parser is closed
            // either way.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    public final CharSequence toSpannable(String content) {
        final SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        // Returns the original string when nothing matched, so plain text comes back without
        // spans.
        if (applyIcons(spannable)) {
            return spannable;
        } else {
            return content;
        }
    }

    /**
     * Returns the live internal map, not a copy.
     */
    public final Map<String, Integer> getSymbolIcons() {
        return symbolIcons;
    }

    public final boolean applyIcons(Editable editable) {
        boolean applied = false;
        final String content = editable.toString();
        for (WordMatch symbol : symbolMatcher.findAll(editable.toString())) {
            // Example: in "hi :)" a match at start 3 with length 2 yields ":)", spanning offsets 3
            // to 5.
            final String emoId = content.substring(symbol.getStart(), symbol.getStart() + symbol.getLength());
            Integer imageId = symbolIcons.get(emoId);
            // Matches without a map entry are left as text.
            if (imageId == null) {
                continue;
            }
            try {
                Drawable icon = resources.getDrawable(imageId);
                // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic
                // size first.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(icon);
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
                editable.setSpan(span, symbol.getStart(), symbol.getStart() + symbol.getLength(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                applied = true;
            } catch (Resources.NotFoundException ne) {
                // drawable not found: leave this symbol as text
            }
        }
        return applied;
    }
}
