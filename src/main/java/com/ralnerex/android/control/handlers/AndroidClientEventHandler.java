/*
 * Connects the SDK client's callbacks to the Android control layer. The constructor builds a table
 * that routes each web message type to one of four message handlers, and handleMessage dispatches
 * incoming messages through it. Connection, update, reconnect and encryption-key events go to the
 * Control singleton, and errors become APP_ERROR control events. The recovery callback, callback
 * parameters and check action are read from the Control passed to the constructor, while the event
 * and error paths use Control.getInstance().
 */
package com.ralnerex.android.control.handlers;

import android.util.Log;

import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.RalneRexClientParams;
import com.ralnerex.sdk.Event;
import com.ralnerex.sdk.RecoverCallback;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.handlers.MessageHandler;
import com.ralnerex.sdk.core.network.actions.CheckAction;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedIMTypeException;
import com.ralnerex.sdk.events.ClientUpdateEvent;
import com.ralnerex.sdk.events.ConnectionStatusChangedEvent;
import com.ralnerex.sdk.events.EncryptionKeyEvent;
import com.ralnerex.sdk.events.ReconnectEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * RalneRex EBClient event handler implementation
 *
 */
public final class AndroidClientEventHandler implements ClientEventHandler {

	/**
	 * The logging.
	 */
	private static final boolean LOGGING = false;

	/**
	 * The handlers.
	 */
	private Map<WebMessageType, MessageHandler> handlers = new HashMap<WebMessageType, MessageHandler>();

	/**
	 * The control.
	 */
	private Control control;

	/**
	 * The default constructor.
	 *
	 * @param control the reference to multiaccount control;
	 */
	public AndroidClientEventHandler(Control control) {
		this.control = control;
		// Fills the routing table once; nothing shown changes it later, so a message type left out
		// of initHandlers is silently dropped by handleMessage.
		initHandlers();
	}

	/**
	 * Initializes message handlers.
	 */
	private void initHandlers() {
		// A single instance of each handler serves every type mapped to it, so a handler has to
		// tell types apart itself by message.getType().
		MessageHandler generalMessageHandler = new GeneralMessageHandler();
		MessageHandler accountMessageHandler = new AccountMessageHandler();
		MessageHandler contactMessageHandler = new ContactMessageHandler();
		MessageHandler chatMessageHandler = new ChatMessageHandler();

		handlers.put(WebMessageType.SYSTEM, generalMessageHandler);
		handlers.put(WebMessageType.PING, generalMessageHandler);
		handlers.put(WebMessageType.ERROR, generalMessageHandler);
        handlers.put(WebMessageType.MIGRATE, generalMessageHandler);

		handlers.put(WebMessageType.DISCONNECT, accountMessageHandler);
		handlers.put(WebMessageType.PROFILE, accountMessageHandler);
		handlers.put(WebMessageType.ACCOUNT, accountMessageHandler);
		handlers.put(WebMessageType.EA_ACCOUNT, accountMessageHandler);
		handlers.put(WebMessageType.EA_LISTLOGINS, accountMessageHandler);
		handlers.put(WebMessageType.EA_STATUS, accountMessageHandler);
		handlers.put(WebMessageType.LOGGED, accountMessageHandler);
		handlers.put(WebMessageType.GROUP, accountMessageHandler);
		handlers.put(WebMessageType.VIRTUAL_GROUP, accountMessageHandler);
		handlers.put(WebMessageType.OAUTH, accountMessageHandler);

		// ContactMessageHandler acts only on CONTACT, VIRTUAL_CONTACT and MSNOBJECT; SCREEN,
		// STATUS and PERSONAL_MESSAGE reach it but match none of its branches.
		handlers.put(WebMessageType.CONTACT, contactMessageHandler);
		handlers.put(WebMessageType.VIRTUAL_CONTACT, contactMessageHandler);
		handlers.put(WebMessageType.MSNOBJECT, contactMessageHandler);
		handlers.put(WebMessageType.SCREEN, contactMessageHandler);
		handlers.put(WebMessageType.STATUS, contactMessageHandler);
		handlers.put(WebMessageType.PERSONAL_MESSAGE, contactMessageHandler);

		handlers.put(WebMessageType.CHAT, chatMessageHandler);
		handlers.put(WebMessageType.CHAT_CONTACT, chatMessageHandler);
		handlers.put(WebMessageType.OFFLINE_MESSAGE, chatMessageHandler);
		handlers.put(WebMessageType.BUZZ, chatMessageHandler);
		handlers.put(WebMessageType.TYPING, chatMessageHandler);
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#getRecoverCallback()
	 */
	@Override
	public RecoverCallback getRecoverCallback() {

		RecoverCallback r = control.getRecoverCallback();

		// A callback without a hash counts as no recovery, so the SDK sees null in both cases.
		if (null == r || null == r.getHash()) {
			return null;
		}

		return r;
	}

	@Override
	public String getCallbackParameter(String key) {
		// Only three keys are recognised: "key" gives the encryption key, and the other two read
		// client parameters; any other key, including null, yields null because the literal-first
		// equals calls are null-safe.
		return "key".equals(key) ? control.getEncryptionKey() :
				"compressed_stream".equals(key) ? control.getClientParams().getParameterValue("ralnerex.compressedStream") :
						"e_capabilities".equals(key) ? control.getClientParams().getParameterValue("ralnerex.server.ecapabilities") : null;
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#handleError(com.ralnerex.sdk.Error)
	 */
	@Override
	public void handleError(final com.ralnerex.sdk.Error e) {
		IMAccount imAccount = null;
		try {
			// An unsupported network type is not an error here; the message then carries only the
			// error text.
			imAccount = (control.getAccountControl().getIMAccountFactory()).getIMAccount(e.getNetwork(), e.getAccount());
		} catch (UnsupportedIMTypeException t) {
			imAccount = null;
		}
		StringBuffer messageError = new StringBuffer();
		if (imAccount != null) {
			messageError.append(imAccount.toString());
			messageError.append("\n");
		}

		// If the "error" parameter is absent, StringBuffer appends the text "null"; with a known
		// account the result reads "<account>\n<error>".
		String errorMsg = e.getParameter("error");
		messageError.append(errorMsg);

		Control.getInstance().notifyStateChanged(new ControlEvent(ControlEvent.Type.APP_ERROR, messageError.toString()));
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#handleEvent(com.ralnerex.sdk.Event)
	 */
	@Override
	public void handleEvent(final Event e) {
		try{
			if (e instanceof ConnectionStatusChangedEvent) {
				final ConnectionStatusChangedEvent connEvent = (ConnectionStatusChangedEvent) e;
				// if loadbalance then dont send connection status event
				if (!((connEvent.getCurrent() == ConnectionStatus.DISCONNECTED) && connEvent.isLoadBalancing())) {
					Control.getInstance().onConnectionStatusChanged(connEvent.getCurrent());
				}
			} else if (e instanceof ClientUpdateEvent) {
				Control.getInstance().onClientNeedsUpdateEvent((ClientUpdateEvent) e);
			} else if (e instanceof ReconnectEvent) {
				Control.getInstance().onReconnectEvent((ReconnectEvent) e);
			} else if (e instanceof EncryptionKeyEvent) {
				Control.getInstance().onEncryptionKeyEvent((EncryptionKeyEvent) e);
			}
		}catch(IllegalStateException ex){
			// just throw away illegal states
			log(Log.ERROR, "ignoring IllegalStateException on AndroidClientEventHandler", ex);
		}
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#handleMessage(com.ralnerex.sdk.WebMessage)
	 */
	@Override
	public void handleMessage(final WebMessage message) {
		// A type with no entry, or a null type, gives a null lookup and the message is dropped.
		final MessageHandler msgHandler = handlers.get(message.getType());

		if (msgHandler != null) {
			msgHandler.handleMessage(message);
		}
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#getHandshakeAction()
	 */
	@Override
	public Action getHandshakeAction() {
		// No handshake action is supplied to the SDK.
		return null;
	}

	@Override
	public Action getCheckAction(final RalneRexClientParams clientParams) {
		// Unlike getRecoverCallback, any non-null callback is used here, even one without a hash,
		// adding its user and network to the check.
		RecoverCallback recoveryCallback = control.getRecoverCallback();

		CheckAction result;
		if (recoveryCallback != null) {
			result = new CheckAction(
				clientParams.getParameterValue("ralnerex.client.version"),
				clientParams.getParameterValue("ralnerex.client.deviceName"),
				clientParams.getParameterValue("ralnerex.client.build"),
				clientParams.getParameterValue("ralnerex.client.operatorName"),
				recoveryCallback.getUser(),
				recoveryCallback.getNetwork()
			);
		} else {
			result = new CheckAction(
				clientParams.getParameterValue("ralnerex.client.version"),
				clientParams.getParameterValue("ralnerex.client.deviceName"),
				clientParams.getParameterValue("ralnerex.client.build"),
				clientParams.getParameterValue("ralnerex.client.operatorName")
			);
		}
		return result;
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#isLogLevelEnabled(int)
	 */
	@Override
	public boolean isLogLevelEnabled(int logLevel) {
		// The requested level is ignored; with LOGGING false every level reports disabled.
		return LOGGING;
	}

	/**
	 * @see com.ralnerex.sdk.ClientEventHandler#log(int, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void log(final int level, final String message, final Throwable e) {
	}
}
