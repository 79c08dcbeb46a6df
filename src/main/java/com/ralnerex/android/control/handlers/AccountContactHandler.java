/*
 * Applies contact and file status packets from the SDK to the app's account and contact model.
 * onStatusChanged dispatches on the packet code: contact and virtual-contact packets go to
 * handleContactPacket, which resolves the IM account through addAccount and then adds, updates,
 * deletes or announces a contact according to the action parameter. File packets of type 3 set a
 * display picture on the IM account or on a known contact. updateAccount and updateContact copy
 * the same screen, cs, status and dp parameters onto their target, each only when present, and
 * assignGroup places a contact in a group with fallbacks. Changes are published through account
 * events, contact events or the group controller's add, move and remove calls.
 */
package com.ralnerex.android.control.handlers;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.ads2.ActivityNavigator;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.listener.SdkListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.Group;

import java.util.List;

/**
 * Holds no fields: every method reads the shared controllers from the AppControl singleton on each
 * call.
 */
public final class AccountContactHandler implements SdkListener {

    /**
     * Copies each present login parameter onto the IM account and leaves a field unchanged when
     * its parameter is absent. It then fires IM_ACCOUNT_UPDATED. handleContactPacket uses it for
     * an update whose user is missing or names the account's own user.
     */
    public static void updateAccount(IMAccount iMAccount, LoginInfo loginInfo) {
        String screen = loginInfo.getParameter("screen");
        if (screen != null) {
            iMAccount.setDisplayName(screen);
        }
        String awayMessage = loginInfo.getParameter("cs");
        if (awayMessage != null) {
            iMAccount.setAwayMessage(awayMessage);
        }
        String status = loginInfo.getParameter("status");
        if (status != null) {
            // The status parameter is a code string that OnlineStatus.getOnlineStatusWithCode maps
            // to an OnlineStatus value.
            iMAccount.setOnlineStatus(OnlineStatus.getOnlineStatusWithCode(status));
        }
        String displayPicture = loginInfo.getParameter("dp");
        if (displayPicture != null) {
            iMAccount.setDisplayPicture(displayPicture);
        }
        // Fired on every call, even when the packet carried none of the four parameters.
        AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_UPDATED,
            iMAccount));
        EAccount currentAccountInfo = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        String accountPicture = currentAccountInfo.getDisplayPicture();
        List<IMAccount> accounts = AppControl.getInstance().getAccountControl().getAccounts();
        // With a single IM account, its picture is copied to a profile that has none
        if ((accountPicture == null || accountPicture.trim().length() == 0) && accounts.size() == 1) {
            currentAccountInfo.setDisplayPicture(accounts.get(0).getDisplayPicture());
            // A second event is fired only when the picture was copied. For example, a profile
            // picture of "  " trims to length 0 and qualifies when exactly one account exists.
            AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED,
                currentAccountInfo));
        }
    }

    /**
     * Uses the same parameter mapping as updateAccount, and also sets the group and the blocked
     * flag. It fires no event, so callers publish the change afterwards through the group
     * controller or addNewContact.
     */
    private static void updateContact(Contact contact, LoginInfo loginInfo, boolean isVirtual) {
        boolean equalsIgnoreCase;
        String screen = loginInfo.getParameter("screen");
        if (screen != null) {
            contact.setDisplayName(screen);
        }
        String awayMessage = loginInfo.getParameter("cs");
        if (awayMessage != null) {
            contact.setAwayMessage(awayMessage);
        }
        String displayPicture = loginInfo.getParameter("dp");
        if (displayPicture != null) {
            contact.setDisplayPicture(displayPicture);
        }
        String status = loginInfo.getParameter("status");
        if (status != null) {
            contact.setOnlineStatus(OnlineStatus.getOnlineStatusWithCode(status));
        }
        String group = loginInfo.getParameter("group");
        // Virtual contacts take their group from virtual_group and ignore group. A null value
        // falls through to assignGroup's default.
        assignGroup(contact, isVirtual ? loginInfo.getParameter("virtual_group") : group);
        // The blocked flag is rewritten on every update. Any value other than a case-insensitive
        // "true", including an absent parameter, unblocks the contact.
        equalsIgnoreCase = "true".equalsIgnoreCase(loginInfo.getParameter("blocked"));
        contact.setBlocked(equalsIgnoreCase);
        // This runs after the status step, so a blocked contact shows offline even when the same
        // packet carried an online status.
        if (contact.isBlocked()) {
            contact.setOnlineStatus(OnlineStatus.OFFLINE);
        }
    }

    /**
     * Resolves the group on the contact's own account in three tries: first the named group, then
     * the group named by the empty string, then a newly created empty-named "Other contacts" group
     * that is added to the account. With a null name, an existing group is kept. Example: if
     * "Work" is not found, findGroup("") is tried next.
     */
    public static void assignGroup(Contact contact, String groupName) {
        if (groupName != null) {
            contact.setGroup(contact.getAccount().findGroup(groupName));
        }
        if (contact.getGroup() == null) {
            // An empty name skips the second lookup, because findGroup("") was just tried and came
            // back null.
            if (groupName == null || groupName.length() != 0) {
                contact.setGroup(contact.getAccount().findGroup(""));
            }
            if (contact.getGroup() == null) {
                // Last fallback: the group is registered on the account before it is assigned, so
                // the contact leaves with a non-null group.
                Group contactGroup = new Group("", "Other contacts", true);
                contact.getAccount().addGroup(contactGroup);
                contact.setGroup(contactGroup);
            }
        }
    }

    /**
     * The code check repeats the caller's dispatch, so a VIRTUAL_CONTACT packet is accepted only
     * when isVirtual is true. Networks that addAccount rejects end the packet; the one exception
     * is a MASTER update, which is applied to the user's own profile. Otherwise the action
     * parameter chooses add (also used when the action is absent), update, del or new, and any
     * other action is ignored.
     */
    private void handleContactPacket(LoginInfo loginInfo, boolean isVirtual) {
        boolean isNewContact;
        ContactController contactControl = AppControl.getInstance().getContactControl();
        if (loginInfo.getCode().equals(ErrorCode.CONTACT) ||
                (isVirtual && loginInfo.getCode().equals(ErrorCode.VIRTUAL_CONTACT))) {
            String accountName = loginInfo.getAccount();
            String network = loginInfo.getNetwork();
            AccountController accountControl = AppControl.getInstance().getAccountControl();
            EAccount currentAccountInfo = accountControl.getCurrentAccountInfo();
            IMAccount imAccount;
            try {
                // The exception thrown here is the only way into the profile branch below.
                imAccount = accountControl.addAccount(network, accountName, true);
            } catch (UnsupportedNetworkException ex) {
                // A MASTER update copies its fields onto the current EAccount rather than onto an
                // IM account, and then fires EA_PROFILE_UPDATED.
                if ("MASTER".equals(network) &&
                        "update".equals(loginInfo.getParameter("action"))) {
                    String awayMessage = loginInfo.getParameter("cs");
                    if (awayMessage != null) {
                        currentAccountInfo.setAwayMessage(awayMessage);
                    }
                    String screen = loginInfo.getParameter("screen");
                    if (screen != null) {
                        currentAccountInfo.setDisplayName(screen);
                    }
                    String status = loginInfo.getParameter("status");
                    if (status != null) {
                        currentAccountInfo.setOnlineStatus(OnlineStatus.getOnlineStatusWithCode(status));
                    }
                    String displayPicture = loginInfo.getParameter("dp");
                    if (displayPicture != null) {
                        currentAccountInfo.setDisplayPicture(displayPicture);
                    }
                    AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED, currentAccountInfo));
                }
                // Every packet on an unsupported network stops here, whether or not it was a
                // profile update.
                return;
            }
            // For XMSA accounts, a first-contact time of -1 means none is recorded yet. The time
            // is set to now and FIRST_TIME_XMS_CONTACT_ADDED is fired, so the event fires again
            // only if the stored time goes back to -1.
            if (IMAccount.IMType.XMSA.equals(imAccount.getImType())) {
                ActivityNavigator notificationControl = AppControl.getInstance().getNotificationControl();
                if (notificationControl.getFirstContactPrompt().getFirstContactTime() == -1L) {
                    long currentTimeMillis = System.currentTimeMillis();
                    notificationControl.getFirstContactPrompt().setFirstContactTime(currentTimeMillis);
                    AppControl.getInstance().getContactControl().fireContactEvent(new ContactEvent(ContactEvent.Type.FIRST_TIME_XMS_CONTACT_ADDED));
                }
            }
            // An absent action is treated as add.
            if ("add".equals(loginInfo.getParameter("action")) ||
                    loginInfo.getParameter("action") == null) {
                // The look-up and the add are one step under the contact list's lock, which the
                // accepted request's own add (ContactAddRequestTask) also holds.
                synchronized (contactControl.getGroupController()) {
                    String user = loginInfo.getParameter("user");
                    // An existing contact is updated in place and moved. A missing one is created,
                    // updated and then added, so it reaches the group controller with its group
                    // already assigned.
                    Contact contact = contactControl.getGroupController().getContactByAccount(user, imAccount);
                    if (contact == null) {
                        isNewContact = true;
                    } else {
                        isNewContact = false;
                    }
                    if (isNewContact) {
                        contact = new Contact(imAccount, user, isVirtual);
                    }
                    updateContact(contact, loginInfo, isVirtual);
                    if (isNewContact) {
                        contactControl.getGroupController().addToGroup(contact);
                    } else {
                        contactControl.getGroupController().moveContact(contact);
                    }
                }
            } else if ("update".equals(loginInfo.getParameter("action"))) {
                String user = loginInfo.getParameter("user");
                // User ids are compared case-insensitively. For example, user "Bob" against
                // account id "bob" goes to updateAccount.
                if (user == null || user.toLowerCase().equals(imAccount.getUserId().toLowerCase())) {
                    updateAccount(imAccount, loginInfo);
                } else if (user != null) {
                    Contact contact = contactControl.getGroupController().getContactByAccount(user, imAccount);
                    if (contact == null) {
                        contact = new Contact(imAccount, user, isVirtual);
                    }
                    updateContact(contact, loginInfo, isVirtual);
                    contactControl.getGroupController().moveContact(contact);
                }
            } else if ("del".equals(loginInfo.getParameter("action"))) {
                String user = loginInfo.getParameter("user");
                // A delete for an unknown user is ignored.
                Contact contact = contactControl.getGroupController().getContactByAccount(user, imAccount);
                if (contact != null) {
                    contactControl.getGroupController().removeFromGroup(contact);
                }
            } else if ("new".equals(loginInfo.getParameter("action"))) {
                String user = loginInfo.getParameter("user");
                // A new contact is announced through addNewContact only when the user is not
                // already known. A missing user or a known user is ignored.
                if (user != null && contactControl.getGroupController().getContactByAccount(user, imAccount) == null) {
                    Contact contact = new Contact(imAccount, user, isVirtual);
                    updateContact(contact, loginInfo, isVirtual);
                    contactControl.addNewContact(contact);
                }
            }
        }
    }

    @Override
    public final void onStatusChanged(LoginInfo loginInfo) {
        if (loginInfo.getCode().equals(ErrorCode.CONTACT)) {
            handleContactPacket(loginInfo, false);
        } else if (loginInfo.getCode().equals(ErrorCode.VIRTUAL_CONTACT)) {
            handleContactPacket(loginInfo, true);
        } else if (loginInfo.getCode().equals(ErrorCode.FILE)) {
            ContactController contactControl = AppControl.getInstance().getContactControl();
            String accountName = loginInfo.getAccount();
            String network = loginInfo.getNetwork();
            AccountController accountControl = AppControl.getInstance().getAccountControl();
            accountControl.getCurrentAccountInfo();
            IMAccount imAccount;
            try {
                // File packets on a network that addAccount rejects are dropped.
                imAccount = accountControl.addAccount(network, accountName, true);
            } catch (UnsupportedNetworkException ex) {
                return;
            }
            // Only type 3 file packets are handled. If user equals the account's id, compared
            // case-sensitively, the account gets the picture and an event is fired. Otherwise a
            // known contact gets the picture and is moved, and unknown users are ignored.
            if ("3".equals(loginInfo.getParameter("type"))) {
                String user = loginInfo.getParameter("user");
                String file = loginInfo.getParameter("file");
                if (user != null) {
                    if (imAccount.getUserId().equals(user)) {
                        imAccount.setDisplayPicture(file);
                        AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(
                            AccountEvent.Type.IM_ACCOUNT_UPDATED,
                            imAccount));
                    } else {
                        Contact contact = contactControl.getGroupController().getContactByAccount(user, imAccount);
                        if (contact != null) {
                            contact.setDisplayPicture(file);
                            contactControl.getGroupController().moveContact(contact);
                        }
                    }
                }
            }
        }
    }
}
