package com.ralnerex.android.control.handlers;

import android.util.Log;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.Event;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.android.control.listener.SdkListener;
import com.ralnerex.sdk.b.request.CheckRequest;
import com.ralnerex.sdk.events.ConnectionEvent;
import com.ralnerex.sdk.events.ErrorEvent;
import com.ralnerex.sdk.events.MessageEvent;
import com.ralnerex.sdk.events.ReconnectEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles incoming events from the SDK. And forwards them to the
 * {@link AppControl}, using the {@link SdkListener} interface.
 * 
 */
public final class ClientEventHandler implements Client {
    private final AppControl controller;
    /**
     * One listener per status code. setLoginInfo drops codes that are not registered, and a second
     * put for a code replaces the first.
     */
    private final Map<ErrorCode, SdkListener> handlers = new HashMap<ErrorCode, SdkListener>();

    /**
     * Registers the {@link SdkListener} for each handled {@link ErrorCode}.
     * 
     * @see ErrorCode
     */
    public ClientEventHandler(AppControl controller) {
        this.controller = controller;
        // One instance per handler type is shared by all its codes. ChatMessageHandler keeps
        // typing-timeout state, so every typing and message code must reach the same instance.
        ErrorStatusHandler errorHandler = new ErrorStatusHandler();
        AccountMessageHandler accountHandler = new AccountMessageHandler();
        AccountContactHandler contactHandler = new AccountContactHandler();
        ChatMessageHandler chatHandler = new ChatMessageHandler();
        handlers.put(ErrorCode.CODE_15, errorHandler);
        handlers.put(ErrorCode.CODE_21, errorHandler);
        handlers.put(ErrorCode.CODE_5, errorHandler);
        handlers.put(ErrorCode.CODE_38, errorHandler);
        handlers.put(ErrorCode.CODE_40, errorHandler);
        handlers.put(ErrorCode.CODE_1, accountHandler); // disconnected
        handlers.put(ErrorCode.CODE_19, accountHandler); // profile
        handlers.put(ErrorCode.CODE_20, accountHandler); // IM account
        handlers.put(ErrorCode.CODE_22, accountHandler); // IM username update
        handlers.put(ErrorCode.CODE_23, accountHandler); // IM login update
        handlers.put(ErrorCode.CODE_24, accountHandler); // add_login / remove_login result
        handlers.put(ErrorCode.CODE_0, accountHandler); // sign in OK
        handlers.put(ErrorCode.CODE_13, accountHandler); // add contact OK (no pending auth)
        handlers.put(ErrorCode.CODE_28, accountHandler); // add contact OK (pending auth)
        handlers.put(ErrorCode.CODE_39, accountHandler); // user credentials expired
        handlers.put(ErrorCode.CODE_25, accountHandler); // ad update
        handlers.put(ErrorCode.CODE_2, contactHandler);
        handlers.put(ErrorCode.CODE_29, contactHandler);
        handlers.put(ErrorCode.CODE_14, contactHandler);
        handlers.put(ErrorCode.CODE_6, contactHandler);
        handlers.put(ErrorCode.CODE_7, contactHandler);
        handlers.put(ErrorCode.CODE_16, contactHandler);
        handlers.put(ErrorCode.CODE_3, chatHandler); // get message
        handlers.put(ErrorCode.CODE_10, chatHandler);
        handlers.put(ErrorCode.CODE_18, chatHandler); // message is delivered
        handlers.put(ErrorCode.CODE_12, chatHandler); // replay is received
        handlers.put(ErrorCode.CODE_4, chatHandler); // typing notification
    }

    /** {@inheritDoc} */
    @Override
    public Attributes login(Translator translator) {
        // With a session, its server and password are added to the check request. Without one,
        // only the four translated client values are sent.
        final ClientInfo clientInfo = controller.getSession();
        if (clientInfo != null) {
            return new CheckRequest(
                    translator.translate("ralnerex.client.version"),
                    translator.translate("ralnerex.client.deviceName"),
                    translator.translate("ralnerex.client.build"),
                    translator.translate("ralnerex.client.operatorName"),
                    clientInfo.getUserId(),
                    clientInfo.getNetworkName());
        }
        return new CheckRequest(
                translator.translate("ralnerex.client.version"),
                translator.translate("ralnerex.client.deviceName"),
                translator.translate("ralnerex.client.build"),
                translator.translate("ralnerex.client.operatorName"));
    }

    /** {@inheritDoc} */
    @Override
    public ClientInfo getClientInfo() {
        final ClientInfo clientInfo = controller.getSession();
        // A session without a resource is reported as no client info.
        return clientInfo == null || clientInfo.getHash() == null ? null : clientInfo;
    }

    /**
     * Supported keys:
     * <ul>
     * <li>"key" a push message.</li>
     * <li>"compressed_stream" the compressed stream setting</li>
     * <li>"e_capabilities" a client extended capabilities text</li>
     * </ul>
     * 
     * @param key key of the property to retrieve.
     * @return the property value or <code>null</code> if the property is unknown
     *         or unsupported.
     * @see com.ralnerex.sdk.Client#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(final String key) {
        if ("key".equals(key)) {
            return controller.consumeKey();
        }
        else if ("compressed_stream".equals(key)) {
            return controller.getSdkSettings().translate("ralnerex.compressedStream");
        }
        else if ("e_capabilities".equals(key)) {
            // get a client extended capabilities string
            return controller.getSdkSettings().translate("ralnerex.server.ecapabilities");
        }
        return null;
    }

    /** Uses {@link Log}. */
    @Override
    public void log(final int level, final String message, final Throwable throwable) {
        // Only warnings and errors are logged. Every other level is dropped.
        switch (level) {
        case Log.WARN:
            Log.w("ClientEventHandler", message, throwable);
            break;
        case Log.ERROR:
            Log.e("ClientEventHandler", message, throwable);
            break;
        default:
            break;
        }
    }

    @Override
    public void dispatch(final Event event) {
        try {
            if (event instanceof ConnectionEvent) {
                final ConnectionEvent e = (ConnectionEvent) event;
                // Expected disconnects are not forwarded. All other states, and unexpected
                // disconnects, are.
                if (e.getState() != ConnectionState.DISCONNECTED || !e.isExpected()) {
                    AppControl.getInstance().onConnectionStatusChanged(e.getState());
                }
            }
            else if (event instanceof ErrorEvent) {
                AppControl.getInstance().setLastEvent((ErrorEvent) event);
            }
            else if (event instanceof ReconnectEvent) {
                AppControl.getInstance().onReconnectEvent((ReconnectEvent) event);
            }
            else if (event instanceof MessageEvent) {
                AppControl.getInstance().onMessageReceived((MessageEvent) event);
            }
        }
        catch (IllegalStateException e) {
            log(Log.WARN, "ignoring IllegalStateException on AndroidClientEventHandler", null);
        }
    }

    /**
     * Forwards the {@link LoginInfo} to the correct {@link SdkListener}.
     * 
     * @param message the received message
     */
    @Override
    public void setLoginInfo(LoginInfo message) {
        // Each handler re-checks the status itself, so a code registered here without a matching
        // branch in the handler is silently ignored.
        final SdkListener handler = handlers.get(message.getStatus());
        if (handler != null) {
            handler.onStatusChanged(message);
        }
    }

    /**
     * Returns the battery-save flag, and false when the controller throws ControlStateException.
     */
    @Override
    public boolean isBatterySaving() {
        boolean bsm = false;
        try {
            bsm = AppControl.getInstance().shouldBatterySave();
        }
        catch (ControlStateException e) {}
        return bsm;
    }
}
