/*
 * Turns presence and network values into Android resource ids. Status names map through a switch
 * to string ids, and presence states map to built-in platform drawables. For network and status
 * icons, a drawable name is built and then resolved by reflection on R.drawable. Each resolved id
 * is stored in a static map, so reflection runs once per name. A separate helper wraps a bitmap in
 * a drawable that repeats it.
 */
package com.ralnerex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnerex.android.R;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used to look up resource ids for statuses and networks
 */
@SuppressWarnings({ "OverlySpecificClassVisibility", "StaticCollection" })
public class ResourceUtils {

    // Shared by both icon lookups. Keys are drawable names and values are the resolved ids, or the
    // fallback id when reflection failed. A missing name is therefore cached too and is not looked
    // up again.
    private static final Map<String, Integer> iconMap = new HashMap<String, Integer>();

    public static int getStatusName(final OnlineStatus status) {
        // Left at 0 for any status without a case below, so callers get 0 instead of a string id.
        int nameId = 0;

        // Switching on a null status throws NullPointerException. ONLINE shares one string with
        // CUSTOM, and BUSY shares one with CUSTOMBUSY.
        switch (status) {
            case OFFLINE:
                nameId = R.string.st_fln;
                break;
            case ONLINE:
            case CUSTOM:
                nameId = R.string.st_nln;
                break;
            case AWAY:
                nameId = R.string.st_awy;
                break;
            case BRB:
                nameId = R.string.st_brb;
                break;
            case BUSY:
            case CUSTOMBUSY:
                nameId = R.string.st_bsy;
                break;
            case HIDDEN:
                nameId = R.string.st_hdn;
                break;
            case ONPHONE:
                nameId = R.string.st_phn;
                break;
            case NOTATDESK:
                nameId = R.string.st_nad;
                break;
            case NOTATHOME:
                nameId = R.string.st_nah;
                break;
            case NOTINOFF:
                nameId = R.string.st_nio;
                break;
            case ONVACATION:
                nameId = R.string.st_onv;
                break;
            case OUTTOLUNCH:
                nameId = R.string.st_lun;
                break;
            case STEPOUT:
                nameId = R.string.st_sto;
                break;
            default:
                break;
        }

        return nameId;
    }

    public static Drawable getBackgroundDrawable(final Bitmap bitmap) {
        // REPEAT on both axes tiles the bitmap across the drawable's bounds instead of stretching
        // it. The shader only takes effect once it is set on the drawable's paint.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.getPaint().setShader(bitmapShader);
        return drawable;
    }

    public static int getNetworkIconID(final IMAccount.IMType imtype) {
        // The lowercased type name serves both as the R.drawable field name and as the cache key.
        String name = imtype.getIMTypeName().toLowerCase();
        if (iconMap.get(name) == null) {
            iconMap.put(name, getFieldByName(name));
        }

        // This value is never null when unboxed, because the branch above always stores an id, the
        // fallback one if the lookup failed.
        return iconMap.get(name);
    }

    public static int getIconID(final Account account, final OnlineStatus status) {
        // Only the network name is lowercased; the icon name is appended as it is returned. The
        // joined string must match an R.drawable field exactly, or the fallback icon is used.
        String name = account.getNetworkName().toLowerCase() + status.getIconName();
        if (iconMap.get(name) == null) {
            iconMap.put(name, getFieldByName(name));
        }

        return iconMap.get(name);
    }

    // Reads an int field of R.drawable by name through reflection. Any failure yields
    // ralnerex_small_icon.
    private static int getFieldByName(final String name) {
        int id = R.drawable.ralnerex_small_icon;
        try {
            Field field = R.drawable.class.getField(name);
            // For a static field, getInt ignores its object argument, so passing the Field itself
            // works.
            id = field.getInt(field);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * @param status - usually retrieved from Contact
     * @return the icon for the particular OnlineStatus
     */
    public static int getPresenceIcon(final OnlineStatus status) {
        final int iconId;

        // HIDDEN shares the offline icon, so a hidden user appears offline. Statuses without a
        // case, such as ONLINE and CUSTOM, get presence_online.
        switch (status) {
            case HIDDEN:
            case OFFLINE:
                iconId = android.R.drawable.presence_offline;
                break;
            case BUSY:
            case ONPHONE:
                iconId = android.R.drawable.presence_busy;
                break;
            case AWAY:
            case BRB:
            case NOTATDESK:
            case NOTATHOME:
            case NOTINOFF:
            case ONVACATION:
            case OUTTOLUNCH:
            case STEPOUT:
                iconId = android.R.drawable.presence_away;
                break;
            default:
                iconId = android.R.drawable.presence_online;
        }

        return iconId;
    }
}
