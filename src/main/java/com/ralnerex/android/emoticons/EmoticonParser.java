/*
 * Turns emoticon codes in chat text into inline images, with one cached parser per IM network
 * type. getInstance requires setResources to have been called, then builds the parser once per
 * type. Building it reads that network's XML resource into a symbol-to-drawable map and loads the
 * same symbols into a fast Trie. processEmoticons asks the Trie for matches from left to right,
 * looks up each matched substring in the map and attaches an ImageSpan over it.
 */
package com.ralnerex.android.emoticons;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralnerex.android.R;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EmoticonParser {

    private static final HashMap<IMAccount.IMType, EmoticonParser> parserInstances = new HashMap<IMAccount.IMType, EmoticonParser>();

    private static Resources resources;

    private final Trie emoticonsTrie;
    private final TreeMap<String, Integer> emoticons;
    private final IMAccount.IMType imType;

    /**
     * Creates an emoticon parser for the given IMType.
     * 
     * @param imType
     *            The type.
     */
    private EmoticonParser(IMAccount.IMType imType) {
        this.imType = imType;
        // The fast Trie accepts only characters 32 to 127, so a symbol outside that range makes
        // addMatch throw IllegalArgumentException. parseXML does not catch it, and the constructor
        // passes it on.
        emoticonsTrie = Trie.getInstance(true);
        emoticons = new TreeMap<String, Integer>();
        parseXML(this.imType);
    }

    private void parseXML(IMAccount.IMType imType) {
        int xmlId;
        // FBCONNECT and FACEBOOK share one file; any other unlisted type throws
        // IllegalStateException before a parser is opened.
        switch (imType) {
        case MSN:
            xmlId = R.xml.msn_emoticons;
            break;
        case YAHOO:
            xmlId = R.xml.yahoo_emoticons;
            break;
        case GTALK:
            xmlId = R.xml.gtalk_emoticons;
            break;
        case FBCONNECT:
        case FACEBOOK:
            xmlId = R.xml.facebook_emoticons;
            break;
        case AIM:
            xmlId = R.xml.aim_emoticons;
            break;
        case ICQ:
            xmlId = R.xml.icq_emoticons;
            break;
        case MYSPACE:
            xmlId = R.xml.myspace_emoticons;
            break;
        case HYVES:
            xmlId = R.xml.hyves_emoticons;
            break;
        default:
            throw new IllegalStateException("No emoticons xml mapping for the IMType: " + imType);
        }

        XmlResourceParser parser = resources.getXml(xmlId);
        try{
            final int outerDepth = parser.getDepth() + 1;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (parser.getDepth() >= outerDepth || type != XmlPullParser.END_TAG)) {

                // Items are matched by name at any depth, not only as direct children of the root.
                if (type == XmlPullParser.START_TAG && parser.getName().equals("item")) {

                    String emoticonSymbol = parser.getAttributeValue(null, "symbol");
                    // A missing or non-resource drawableId yields 0, and such items are left out
                    // of both the map and the Trie.
                    int drawableId = parser.getAttributeResourceValue(null, "drawableId", 0);

                    if (drawableId != 0) {
                        emoticons.put(emoticonSymbol, drawableId);
                        emoticonsTrie.addMatch(emoticonSymbol);
                    }
                }
            }
        }catch (XmlPullParserException e) {
            // On a malformed file the error is printed and parsing stops, keeping the items read
            // so far; the parser is closed in every case.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    public boolean processEmoticons(Editable e) {
        String text = e.toString();

        boolean emoticonsProcessed = false;
        // Matches come back non-overlapping and from left to right, each the longest symbol at its
        // start. For example, with ":)" and ":-)" registered, "a :-)" yields one match at position
        // 2 with length 3.
        List<Trie.TrieMatch> matches = emoticonsTrie.match(text);
        for (Trie.TrieMatch match : matches) {
            String emoCode = text.substring(match.getPosition(), match.getPosition() + match.getLength());
            // A matched substring with no map entry gets no span.
            Integer id = emoticons.get(emoCode);
            if (id != null) {
                try {
                    Drawable i = resources.getDrawable(id);
                    // ImageSpan draws the drawable at its bounds, so they are set to its intrinsic
                    // size first. An emoticon whose drawable is missing is skipped without
                    // stopping the rest.
                    i.setBounds(0, 0, i.getIntrinsicWidth(), i.getIntrinsicHeight());
                    e.setSpan(new ImageSpan(i), match.getPosition(), match.getPosition() + match.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emoticonsProcessed = true;
                } catch (Resources.NotFoundException e1) {
                    // ignore: drawable not found
                }
            }
        }

        return emoticonsProcessed;
    }

    /**
     * Sets the resources instance to use to retrieve resource/asset IDs from. This should be set only once per
     * application lifecycle.
     * 
     * @param r
     *            The resources instance.
     */
    public static void setResources(Resources r) {
        resources = r;
    }

    /**
     * Gets the emoticon parser instance for the given IMType.
     * 
     * @param imType
     *            The type.
     * @return An emoticon parser.
     * @exception IllegalStateException
     *                If setResources(Resources) has not been invoked before calling this method.
     */
    public static EmoticonParser getInstance(IMAccount.IMType imType) {
        if (resources == null) {
            throw new IllegalStateException("'resources' must be set first!");
        }
        EmoticonParser emoParser = parserInstances.get(imType);
        if (emoParser == null) {
            emoParser = new EmoticonParser(imType);
            parserInstances.put(imType, emoParser);
        }
        return emoParser;
    }

    /**
     * Gets a text, parsed with the current emoticons.
     * 
     * @param text
     *            The plain text.
     * @return The parsed text, containing spans for emoticons.
     */
    public CharSequence getTextEmoticonParsed(String text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // The builder is returned only when at least one image was attached; otherwise the
        // original string comes back as it was.
        return processEmoticons(result) ? result : text;
    }

    /**
     * Gets the emoticons mapped by their character codes.
     * 
     * @return The emoticons.
     */
    public TreeMap<String, Integer> getEmoticons() {
        // Returns the parser's own map, so a caller's changes affect later lookups but not the
        // Trie.
        return emoticons;
    }
}
