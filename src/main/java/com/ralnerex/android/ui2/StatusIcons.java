package com.ralnerex.android.ui2;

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
     * Caches icon ids by name, including the fallback id for names with no matching field, so
     * reflection runs at most once per name.
     */
    private static final Map<String, Integer> iconCache = new HashMap<String, Integer>();

    /**
     * Statuses without a case return 0. CUSTOM shares ONLINE's icon and CUSTOMBUSY shares BUSY's.
     */
    public static int getStatusLabelId(OnlineStatus status) {
        int icon;
        switch (status) {
            case ONVACATION:
                icon = 2131231283;
                break;
            case NOTINOFF:
                icon = 2131231282;
                break;
            case NOTATDESK:
                icon = 2131231280;
                break;
            case NOTATHOME:
                icon = 2131231281;
                break;
            case ONPHONE:
                icon = 2131231276;
                break;
            case OUTTOLUNCH:
                icon = 2131231284;
                break;
            case BRB:
                icon = 2131231275;
                break;
            case CUSTOM:
                icon = 2131231272;
                break;
            case CUSTOMBUSY:
                icon = 2131231274;
                break;
            case AWAY:
                icon = 2131231277;
                break;
            case BUSY:
                icon = 2131231274;
                break;
            case HIDDEN:
                icon = 2131231278;
                break;
            case ONLINE:
                icon = 2131231272;
                break;
            case OFFLINE:
                icon = 2131231273;
                break;
            case STEPOUT:
                icon = 2131231279;
                break;
            default:
                icon = 0;
        }
        return icon;
    }

    /**
     * The icon name is the lowercased service name plus the status's icon name. MSN accounts
     * always use "msn" as the service name.
     */
    public static int getAccountStatusIcon(Account account, OnlineStatus status) {
        String serviceName = account instanceof MsnAccount ? "msn" : account.getServiceName()
                .toLowerCase();
        String iconName = serviceName + status.getIconName();

        if (StatusIcons.iconCache.get(iconName) == null) {
            StatusIcons.iconCache.put(iconName, StatusIcons.lookupIconId(iconName));
        }

        return StatusIcons.iconCache.get(iconName).intValue();
    }

    public static int getTypeStatusIcon(IMType imType, String status) {
        // Same naming as getAccountStatusIcon, but the status suffix is passed in directly.
        String serviceName = imType == IMType.MSN ? "msn" : imType.getIMTypeName().toLowerCase();
        String iconName = serviceName + status;

        if (StatusIcons.iconCache.get(iconName) == null) {
            StatusIcons.iconCache.put(iconName, StatusIcons.lookupIconId(iconName));
        }

        return StatusIcons.iconCache.get(iconName).intValue();
    }

    /**
     * Reads a field of that name on DrawableIds by reflection. Any failure returns the fallback
     * id.
     */
    private static int lookupIconId(String iconName) {
        int icon = 2130837615;
        try {
            Field iconField = DrawableIds.class.getField(iconName);
            icon = iconField.getInt(iconField);
        } catch (Exception e) {
            // Icon for the account status is not yet defined
        }
        return icon;
    }

    /**
     * Repeats the bitmap in both directions through the paint's shader.
     */
    public static Drawable createTiledDrawable(Bitmap bitmap) {
        final BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.getPaint().setShader(bitmapShader);
        return bitmapDrawable;
    }

    /**
     * Maps statuses onto the platform presence icons. CUSTOM, CUSTOMBUSY and any unlisted status
     * show as online.
     */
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
            default:
                icon = android.R.drawable.presence_online;
                break;
        }

        return icon;
    }
}
