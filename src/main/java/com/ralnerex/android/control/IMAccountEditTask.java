/*
 * Sends an IM account edit request for the account control's account and reports the outcome as an
 * AccountEvent. A non-empty IM password is RSA encrypted with the given key. If encryption returns
 * null, the password is sent as plaintext. A null or empty password is sent as null with encoding
 * "plaintext". The call blocks on the reply: an e_result of OK, compared ignoring case, dispatches
 * success, and anything else dispatches a failure.
 */
package com.ralnerex.android.control;

import java.util.Map;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Request;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.util.RsaEncryptor;

final class IMAccountEditTask implements Runnable {

    final AccountControl accountControl;
    final IMAccount imAccount;
    final String rsaKey;
    /**
     * If true, indicates whether a client version must be specified in the imaccountedit request.
     */
    final boolean needsClientVersion;
    final String clientInfo;

    IMAccountEditTask(AccountControl accountControl, IMAccount imAccount, String rsaKey, final boolean needsClientVersion, String clientInfo) {
        this.accountControl = accountControl;
        this.imAccount = imAccount;
        this.rsaKey = rsaKey;
        this.needsClientVersion = needsClientVersion;
        this.clientInfo = clientInfo;
    }


    public final void run() {
        String encodedPassword = null;
        String encoding = "plaintext";
        if (this.imAccount.getPassword() != null && this.imAccount.getPassword().length() != 0) {
            encodedPassword = RsaEncryptor.encrypt(this.rsaKey, this.imAccount.getPassword());
            encoding = "rsa";

            if (encodedPassword == null) {
                // in case, RSA encryption failed, fallback to plain text
                encodedPassword = this.imAccount.getPassword();
                encoding = "plaintext";
            }
        }

        Transport connectionManager = this.accountControl.service.getConnectionManager();
        PendingResponse pendingResponse = null;
        try {
            // Both conditions must hold. A priority 3 account with needsClientVersion false sends
            // a null version and passes false to the factory.
            boolean sendClientVersion = (this.imAccount.getPriority() == 3 && needsClientVersion);
            // The version string comes from translating the "ralnerex.client.version" key through
            // the SDK settings.
            final String clientVersion = sendClientVersion ? accountControl.service.getSdkSettings().translate("ralnerex.client.version") : null;
            Request request = connectionManager.getRequestFactory().createIMAccountEdit(this.accountControl.account, imAccount, encodedPassword, encoding, clientInfo, clientVersion, sendClientVersion);
            pendingResponse = connectionManager.send(request);

            Response response = pendingResponse.await();
            if (response == null) {
                // With no reply, the pending response is cancelled before the failure is reported.
                // Only this failure builds its event with the extra true argument.
                pendingResponse.cancel(false);
                accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_EDIT_FAILED, true), true);
            } else {
                Map<String, String> params = response.getProperties();
                String result = params.get("e_result");
                // A missing e_result makes result null, and equalsIgnoreCase then returns false,
                // so the edit counts as failed.
                if ("OK".equalsIgnoreCase(result)) {
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_EDIT_OK), true);
                } else {
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_EDIT_FAILED), true);
                }
            }
        } catch (Exception e) {
            // Any exception from building the request, sending it or awaiting the reply ends here
            // as a plain failure event.
            accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_EDIT_FAILED), true);
        }
    }
}
