/*
 * Turns system, error, server-status and settings packets from the SDK into app-wide actions,
 * tested in that order; any other code is ignored. A system message with text becomes a shutdown
 * notice. An error becomes an APP_ERROR event whose text is prefixed with the account label when
 * the account resolves. A server status either refreshes the session or stores the server value as
 * the client id, and settings of one type go to the ad control's free-offers handler.
 */
package com.ralnerex.android.control.handlers;

import android.text.SpannableStringBuilder;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.NameUtils;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.listener.SdkListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;

public final class ErrorStatusHandler implements SdkListener {

    @Override
    public final void onStatusChanged(LoginInfo loginInfo) {
        if (loginInfo.getCode().equals(ErrorCode.SYSTEM_MESSAGE)) {
            String message = (String) loginInfo.getParameters().get("message");
            // Blank or whitespace-only messages are dropped.
            if (message != null && message.trim().length() > 0) {
                AppControl.getInstance().notifyShutdownMessage(message);
            }
        } else if (loginInfo.getCode().equals(ErrorCode.ERROR)) {
            IMAccount iMAccount = null;
            try {
                iMAccount = AppControl.getInstance().getAccountControl().addAccount(loginInfo.getNetwork(),
                    loginInfo.getAccount(),
                    true);
            } catch (UnsupportedNetworkException ex) {
                // An unsupported network still produces the error event, but without the account
                // label and with a null account.
                iMAccount = null;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (iMAccount != null) {
                spannableStringBuilder.append(NameUtils.accountLabel(iMAccount, AppControl.getInstance().getContext()));
                spannableStringBuilder.append(":\n");
            }
            // The text reads "<account label>:\n<error>", or only the error text when no account
            // resolved.
            spannableStringBuilder.append(loginInfo.getParameter("error"));
            AppControl.getInstance().postEvent(new ControlEvent(ControlEvent.Type.APP_ERROR, spannableStringBuilder, iMAccount));
        } else if (loginInfo.getCode().equals(ErrorCode.SERVER_STATUS)) {
            String status = loginInfo.getParameter("status");
            // A status other than request or success, including an absent one, does nothing.
            if ("request".equals(status)) {
                AppControl.getInstance().refreshSession();
            } else if ("success".equals(status)) {
                AppControl.getInstance().setClientId(loginInfo.getParameter("server"));
            }
        } else if (loginInfo.getCode().equals(ErrorCode.SETTINGS)) {
            if ("flurry".equals(loginInfo.getParameter("type"))) {
                AppControl.getInstance().getAdControl().getFreeOffers().handleOfferCallback(loginInfo);
            }
        }
    }
}
