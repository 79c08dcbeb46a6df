/*
 * Maps online statuses and account types to resource ids: string labels, platform presence icons
 * and per-service status drawables. Per-service icons are found by building a field name and
 * reading it from DrawableIds through reflection. The results are cached in a static map shared by
 * getAccountStatusIcon and getTypeStatusIcon. The class also builds a tiled drawable from a
 * bitmap.
 */
package com.ralnerex.android.ui2;

import com.ralnerex.android.R;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnerex.android.DrawableIds;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.account.im.MsnAccount;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class StatusIcons {

    /**
     * Maps icon name to drawable id; fallback ids are cached too, so a failed reflective lookup
     * runs once per name.
     */
    private static final Map<String, Integer> iconCache = new HashMap<String, Integer>();

    public static int getStatusLabelId(OnlineStatus status) {
        int icon;
        switch (status) {
            case ONVACATION:
                icon = R.string.st_onv;
                break;
            case NOTINOFF:
                icon = R.string.st_nio;
                break;
            case NOTATDESK:
                icon = R.string.st_nad;
                break;
            case NOTATHOME:
                icon = R.string.st_nah;
                break;
            case ONPHONE:
                icon = R.string.st_phn;
                break;
            case OUTTOLUNCH:
                icon = R.string.st_lun;
                break;
            case BRB:
                icon = R.string.st_brb;
                break;
            // CUSTOM shares the online label, and CUSTOMBUSY below shares the busy label.
            case CUSTOM:
                icon = R.string.st_nln;
                break;
            case CUSTOMBUSY:
                icon = R.string.st_bsy;
                break;
            case AWAY:
                icon = R.string.st_awy;
                break;
            case BUSY:
                icon = R.string.st_bsy;
                break;
            case HIDDEN:
                icon = R.string.st_hdn;
                break;
            case ONLINE:
                icon = R.string.st_nln;
                break;
            case OFFLINE:
                icon = R.string.st_fln;
                break;
            case STEPOUT:
                icon = R.string.st_sto;
                break;
            default:
                // Statuses not listed give 0, which is not a valid resource id.
                icon = 0;
        }
        return icon;
    }

    public static int getAccountStatusIcon(Account account, OnlineStatus status) {
        // MsnAccount instances always use "msn"; other accounts use their lowercased service name.
        String serviceName = account instanceof MsnAccount ? "msn" : account.getServiceName()
                .toLowerCase();
        // For example, service name "Abc" with icon name "idle" builds "abcidle", which must match
        // a DrawableIds field.
        String iconName = serviceName + status.getIconName();

        if (StatusIcons.iconCache.get(iconName) == null) {
            StatusIcons.iconCache.put(iconName, StatusIcons.lookupIconId(iconName));
        }

        return StatusIcons.iconCache.get(iconName).intValue();
    }

    public static int getTypeStatusIcon(IMType imType, String status) {
        // Same naming as getAccountStatusIcon, but the status text is appended exactly as passed.
        String serviceName = imType == IMType.MSN ? "msn" : imType.getIMTypeName().toLowerCase();
        String iconName = serviceName + status;

        if (StatusIcons.iconCache.get(iconName) == null) {
            StatusIcons.iconCache.put(iconName, StatusIcons.lookupIconId(iconName));
        }

        return StatusIcons.iconCache.get(iconName).intValue();
    }

    private static int lookupIconId(String iconName) {
        int icon = DrawableIds.ralnerex_small_icon;
        try {
            // getField finds only public fields; a missing or unreadable one leaves the small
            // fallback icon.
            Field iconField = DrawableIds.class.getField(iconName);
            // For a static field the object argument is ignored.
            icon = iconField.getInt(iconField);
        } catch (Exception e) {
            // Icon for the account status is not yet defined
        }
        return icon;
    }

    public static Drawable createTiledDrawable(Bitmap bitmap) {
        // REPEAT on both axes makes the paint tile the bitmap across the drawable's bounds instead
        // of stretching it.
        final BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.getPaint().setShader(bitmapShader);
        return bitmapDrawable;
    }

    public static int getPresenceIcon(OnlineStatus status) {
        int icon;
        switch (status) {
            case ONVACATION:
            case NOTINOFF:
            case NOTATDESK:
            case NOTATHOME:
            case OUTTOLUNCH:
            case BRB:
            case AWAY:
            case STEPOUT:
                // All away-like statuses share the platform away icon.
                icon = android.R.drawable.presence_away;
                break;
            case OFFLINE:
            case HIDDEN:
                icon = android.R.drawable.presence_offline;
                break;
            case ONPHONE:
            case BUSY:
                icon = android.R.drawable.presence_busy;
                break;
            case ONLINE:
            case CUSTOM:
            case CUSTOMBUSY:
            // CUSTOMBUSY and any unlisted status fall through to the online icon.
            default:
                icon = android.R.drawable.presence_online;
                break;
        }

        return icon;
    }
}
