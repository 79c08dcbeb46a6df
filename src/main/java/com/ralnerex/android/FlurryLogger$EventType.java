package com.ralnerex.android;

/**
 * Predefined event types.
 */
public enum FlurryLogger$EventType {
    /** application startup. */
    ACT_STARTUP,
    /** launched signin screen. */
    ACT_SIGNIN,
    /** launched signup screen. */
    ACT_SIGNUP,
    /** launched contacts screen. */
    ACT_CONTACTS,
    /** launched chats screen. */
    ACT_CHATS,
    /** launched main chat screen. */
    ACT_CURRENT_CHAT,
    /** launched account manager screen. */
    ACT_ACCOUNTS,
    /** launched add network screen. */
    ADD_NETWORK,
    /** launched settings screen. */
    ACT_SETTINGS,
    /** launched web display screen. */
    ACT_WEB,
    /** launched ad preview screen. */
    ACT_PRESTITIAL,
    /** launched offers wall from within the app. */
    ACT_OFFERS,
    /** launched remove ads screen. */
    ACT_REMOVE_ADS,
    /** opened my information dialog. */
    DLG_MY_INFO,
    /** opened buddy information dialog. */
    DLG_BUDDY_INFO,
    /** opened add buddy dialog. */
    DLG_ADD_BUDDY,
    /** opened edit account screen. */
    DLG_EDIT_ACCOUNT,
    /** opened add account screen. */
    DLG_ADD_ACCOUNT,
    /** opened about dialog. */
    DLG_ABOUT,
    /** opened emoticons dialog. */
    DLG_EMOTICONS,
    /** opened remove ads dialog. */
    DLG_REMOVEADS,
    /** received a recover success event. */
    RECOVER_SUCCESS,
    /** recover timed out. */
    RECOVER_TIMEOUT,
    /** recover canceled. */
    RECOVER_CANCELED,
    /** logged out. */
    LOGOUT,
    /** successful sign in. */
    EA_SIGNIN,
    /** successful sign up. */
    EA_SIGNUP,
    /** changed settings. */
    SETTINGS_CHANGED,
    /** disconnect. */
    EA_DISCONNECT,
    /** disconnect new login. */
    EA_DISCONNECT_NEWLOGIN,
    /** disconnect quit. */
    EA_DISCONNECT_QUIT,
    /** started market for xms purchase. */
    EA_MARKET_XMS,
    /** set display picture. */
    SET_DISPLAY_PICTURE,
    /** picture sent to buddy. */
    SEND_PICTURE,
    /** account loggedin. */
    ACCOUNT_LOGGEDIN,
    /** xms cross promotion. */
    XMS_CROSS_PROMOTION,
    /** C2DM is enabled. */
    C2DM_ENABLED,
    /** C2DM is disabled. */
    C2DM_DISABLED,
    /** Market is not supported. */
    MRKT_NOT_SUPPORTED,
    /** Market app purchasing has failed  or been cancelled. */
    MRKT_PURCHASE_ERROR,
    /** User was shown the offers universe experience. */
    OFFERS_SHOWN,
    /** Offer callback received either at the installation of an app or upon reward. */
    OFFER_CALLBACK_RECEIVED,
    /** Error has occurred. */
    ERROR_LOGGED,
    /** analytics: Ad targeting screen is shown. */
    TARGETING_SCREEN_SHOWN,
    /** analytics: Ad targeting screen is dismissed. */
    TARGETING_SCREEN_DISMISSED,
    /** analytics: Ad targeting info is provided. */
    TARGETING_INFO_PROVIDED,
    /** Facebook activity could not open the native app. */
    FACEBOOK_NATIVE_APP_ERROR
}
