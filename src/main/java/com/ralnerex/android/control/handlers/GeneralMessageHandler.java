/*
 * Dispatches a server message by its type to the app-wide Control singleton: SYSTEM messages carry
 * a shutdown notice, ERROR messages become an APP_ERROR state-change event, and MIGRATE messages
 * either request a move to another server or report it done. Any other type is ignored.
 */
package com.ralnerex.android.control.handlers;

import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.handlers.MessageHandler;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedIMTypeException;

public final class GeneralMessageHandler implements MessageHandler {

    @Override
    public void handleMessage(WebMessage message) {
        if (message.getType().equals(WebMessageType.SYSTEM)) {
            String shutdownMsg = (String) message.getParameters().get("message");
            // Null or whitespace-only notices are dropped, so onShutdownMessage only receives
            // visible text.
            if (shutdownMsg != null && shutdownMsg.trim().length() > 0) {
                Control.getInstance().onShutdownMessage(shutdownMsg);
            }
        } else if (message.getType().equals(WebMessageType.ERROR)) {
            IMAccount imAccount = null;
            // An unsupported network type leaves imAccount null; the error is still reported, just
            // without the account line in front of it.
            try {
                imAccount = Control.getInstance().getAccountControl().getIMAccountFactory()
                        .getIMAccount(message.getNetwork(), message.getAccount());
            } catch (UnsupportedIMTypeException e) {
            }

            StringBuffer messageError = new StringBuffer();
            if (imAccount != null) {
                messageError.append(imAccount.toString());
                messageError.append("\n");
            }
            messageError.append(message.getParameter("error"));
            Control.getInstance().notifyStateChanged(
                    new ControlEvent(ControlEvent.Type.APP_ERROR, messageError.toString(), imAccount));
        } else if (message.getType().equals(WebMessageType.MIGRATE)) {
            String status = message.getParameter("status");
            // Comparing from the literal side keeps a missing status from throwing; a status other
            // than these two values is ignored.
            if ("request".equals(status)) {
                Control.getInstance().onMigrateRequested();
            } else if ("success".equals(status)) {
                String server = message.getParameter("server");
                Control.getInstance().onMigrate(server);
            }
        }
    }

}
