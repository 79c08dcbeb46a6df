/*
 * Sends the account creation request built by createRalnerexIdCreate and records the outcome both
 * as an AccountEvent and as an EA_SIGNUP analytics event. The password is RSA encrypted with the
 * given key, falling back to plaintext when encryption returns null. On an OK reply, the returned
 * hashes go to handleSuccessfulMasterLogin before the success event is dispatched. A null reply, a
 * non-OK result or any exception dispatches a failure, and the analytics event is logged in each
 * case.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Request;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.util.RsaEncryptor;

import java.util.Map;
import java.util.TreeMap;

/**
 * Creates a new ralneRex account with the specified account details and logs the result of the signup.
 */
@SuppressWarnings( {
    "ClassWithoutLogger"
})
final class RalnerexIdCreateTask implements Runnable {

    final AccountControl accountControl;
    final String rsaKey;
    final EAccount account;

    RalnerexIdCreateTask(AccountControl accountControl, String rsaKey, EAccount eAccount) {
        this.accountControl = accountControl;
        this.rsaKey = rsaKey;
        this.account = eAccount;
    }

    public final void run() {
        // Collects the analytics attributes in a TreeMap, so they are ordered by key. They are
        // encoding, result and, on success, services.
        Map<String, String> attributes = new TreeMap<String, String>();

        // Loads supported networks first when the factory has no active types, because the request
        // carries the active types string.
        if (this.accountControl.imAccountFactory.getActiveTypes().isEmpty()) {
            // load supported networks from backend
            AppControl.getInstance().loadSupportedNetworks();
        }

        // Unlike the IM edit task, there is no empty-password check, so the password always goes
        // through RsaEncryptor first.
        String encodedPassword = RsaEncryptor.encrypt(this.rsaKey, this.account.getPassword());
        String encoding = "rsa";
        if (encodedPassword == null) {
            encodedPassword = this.account.getPassword();
            encoding = "plaintext";
        }

        attributes.put("encoding", encoding);


        Transport connectionManager = this.accountControl.service.getConnectionManager();
        PendingResponse pendingResponse = null;
        Request request = null;
        try {
            request = connectionManager.getRequestFactory().createRalnerexIdCreate(this.account, encodedPassword, encoding, this.accountControl.service.getSdkSettings(),
                this.accountControl.imAccountFactory.getActiveTypesString());
            pendingResponse = connectionManager.send(request);

            Response response = pendingResponse.await();
            if (response == null) {
                pendingResponse.cancel(false);
                accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_CREATED_FAILED, true), true);
                // The literal "null" records that no reply arrived, which is a different outcome
                // from "FAILED".
                attributes.put("result", "null");
            } else {
                Map<String, String> params = response.getProperties();
                String result = params.get("e_result");

                if ("OK".equalsIgnoreCase(result)) {
                    // this will give us the master account and client hash
                    String masterHash = params.get("e_hash");
                    String clientHash = params.get("e_client_hash");
                    // Hands the e_hash and e_client_hash values to the account control before the
                    // OK event is dispatched. Either value may be null if the reply omits it.
                    accountControl.handleSuccessfulMasterLogin(this.account, masterHash, clientHash);
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_CREATED_OK), true);
                    attributes.put("result", "OK");
                    // The services value is read back from the request's e_service attribute, not
                    // from the reply.
                    attributes.put("services", request.getAttribute("e_service"));
                } else {
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_CREATED_FAILED), true);
                    attributes.put("result", "FAILED");
                }
            }
        } catch (Exception e) {
            Log.e("DefaultAccountControl", "Exception during create ralneRexID", e);
            accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_CREATED_FAILED), true);

            // a default message to record that something went wrong
            attributes.put("result", "FAILED: exception: " + e);
        }
        // Reached on every path, because all exceptions are caught above, so each run logs one
        // EA_SIGNUP event.
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.EA_SIGNUP, attributes);
    }
}
