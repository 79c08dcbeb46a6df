/*
 * Answers search-suggestion queries by matching the typed text against every contact the app holds
 * and returning one row per match in the column layout the platform search framework expects.
 * query rejects any selection, selection arguments or sort order, routes the URI through the
 * matcher, takes the query text from the last path segment and hands it to querySuggestions, which
 * builds an in-memory cursor. getType reports the suggestion MIME type for suggestion URIs, and
 * insert, update and delete always throw.
 */
package com.ralnerex.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.NameUtils;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider
{
    private static final String AUTHORITY = "com.ralnerex.android.contacts";
    /**
     * Column order here must match the order of the values in each row built in querySuggestions:
     * row id, status icon, display name, name, intent data.
     */
    static private final String[] suggestColumns;
    static
    {
        suggestColumns = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA };
    }
    private static final int SEARCH_SUGGEST = 0;
    private static final int REFRESH_SHORTCUT = 1;
    private static final UriMatcher uriMatcher;

    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // to get suggestions...
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The wildcard form carries the typed text as an extra path segment; the bare path also
        // matches but yields no query text, so it returns an empty cursor.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    }

    private Cursor querySuggestions(String aQuery)
    {
        AppControl.getInstance2().getContactControl().getGroupController().getGroupList().getAllContacts();

        List<Contact> res = null;
        // A null, empty or whitespace-only query skips matching entirely and falls through to an
        // empty result.
        if (aQuery != null && aQuery.trim().length() > 0)
        {
            // The query is lowercased and normalized once; each contact field is normalized and
            // lowercased before a substring test, so typing "ann" matches a display name such as
            // "Joanna".
            String moddedQuery = NameUtils.normalize(aQuery.toLowerCase());

            List<Contact> match = new ArrayList<Contact>();
            for (Contact c : AppControl.getInstance2().getContactControl().getGroupController().getGroupList().getAllContacts())
            {
                boolean isAMatch = false;
                // The else-if chain stops at the first field that contains the query, so a contact
                // is added at most once.
                if (NameUtils.normalize(c.getDisplayName()).toLowerCase().contains(moddedQuery))
                    isAMatch = true;
                else if (NameUtils.normalize(c.getName()).toLowerCase().contains(moddedQuery))
                    isAMatch = true;
                else if (NameUtils.normalize(c.getDisplayPicture()).toLowerCase().contains(moddedQuery))
                    isAMatch = true;

                if (isAMatch)
                {
                    match.add(c);
                }
            }
            res = match;
        }
        if (res == null)
            res = new ArrayList<Contact>(0);
        
        MatrixCursor cursor = new MatrixCursor(suggestColumns);
        // Row ids are just positions 0, 1, 2 in this cursor, not contact identifiers.
        long id = 0;
        for (Contact p : res)
        {
            // Intent data joins the account type's enum name, the account user id and the contact
            // name with colons, and is what the search framework hands back when a suggestion is
            // picked.
            String dataStr = p.getAccount().getType().name() + ":" + p.getAccount().getUserId() + ":" + p.getName();
            cursor.addRow(new Object[] { id++, StatusIcons.getAccountStatusIcon(p.getAccount(), p.getStatus()), p.getDisplayName(), p.getName(), dataStr });
        }
        return cursor;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri)
    {
        // Only suggestion URIs have a type; any URI the matcher does not recognise is rejected.
        switch (uriMatcher.match(uri))
        {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {

        // Suggestions are always built from the URI alone, so any filtering or ordering argument
        // from the caller is refused rather than ignored.
        if (!TextUtils.isEmpty(selection))
        {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0)
        {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder))
        {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
        Cursor cursor = null;
        switch (uriMatcher.match(uri))
        {
            case SEARCH_SUGGEST:
                String query = null;
                // For ".../search_suggest_query/Ann" the segments are the path name and "Ann", so
                // the size is 2 and the query becomes "ann"; the bare path has one segment and
                // leaves the query null.
                if (uri.getPathSegments().size() > 1)
                {
                    query = uri.getLastPathSegment().toLowerCase();
                }
                cursor = querySuggestions(query);
                break;

            case REFRESH_SHORTCUT:
                if (uri.getPathSegments().size() > 1)
                {
                    uri.getLastPathSegment();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

}
