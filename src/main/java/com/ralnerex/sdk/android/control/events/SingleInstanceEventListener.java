package com.ralnerex.sdk.android.control.events;

/**
 * For Chat, Contact, Group, Account: The client may impact the abstract data if other clients impact the same data
 * E.g: The same user may dismiss chat sessions on multiple devices
 * / uninvited on multiple devices
 * this must be paid attention on the GUI
 */
public interface SingleInstanceEventListener {
}
