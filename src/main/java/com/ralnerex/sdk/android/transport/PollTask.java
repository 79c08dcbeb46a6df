/*
 * Runs one poll cycle for an HttpCommunicator on its scheduler thread. It builds an update request
 * with the communicator's last message time and sends it through sendRequest. A successful body is
 * decoded into LoginInfo records; each goes to the event handler and advances lastMessageTime to
 * its timestamp. Whatever the outcome, the next cycle is scheduled unless the communicator is
 * DISCONNECTED or polling was stopped.
 */
package com.ralnerex.sdk.android.transport;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.RequestFactory;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.command.DefaultRequestFactory;
import com.ralnerex.sdk.b.encoding.ResponseCodec;

import java.util.concurrent.TimeUnit;

public final class PollTask implements Runnable {

    final HttpCommunicator communicator;
    private RequestFactory protocolFactory;

    public PollTask(final HttpCommunicator communicator) {
        this.communicator = communicator;
        protocolFactory = new DefaultRequestFactory();
    }

    @Override
    public void run() {
        LoginInfo[] loginInfos = null;
        try {
            // A lastMessageTime of 0 or less sends a null timestamp, e.g. 0 gives null and 1500
            // gives "1500".
            String timestamp = (communicator.lastMessageTime > 0 ?
                                 String.valueOf(communicator.lastMessageTime)  : null);
            communicator.log("Preparing POLL for the time: " + communicator.lastMessageTime);
            final Attributes pollAction = protocolFactory.update(
                    timestamp, "5000", null);
            Response response = null;
            // Exceptions from sendRequest, including the ServiceException after a failed recovery,
            // are only logged so that the reschedule in finally still runs.
            try {
                response = communicator.sendRequest(pollAction);
            } catch (Exception e) {
                communicator.log("Exception on polling: " + e.getMessage());
            }

            if (response != null) {
                if (response.isSuccess()) {
                    byte[] responseBody = (byte[])
                            response.getProperties().get("##body-as-bytes##");

                    // A missing or empty body skips decoding, so loginInfos stays null and the
                    // slower delay applies.
                    if (responseBody != null && responseBody.length > 0) {
                        try {
                            String body = new String(responseBody, "UTF-8");
                            loginInfos = ResponseCodec.parseAll(body);
                            for (LoginInfo info : loginInfos) {
                                communicator.eventHandler.setLoginInfo(info);
                                // Records are applied in parsed order, so lastMessageTime ends at
                                // the last record's timestamp.
                                communicator.lastMessageTime = info.getTimestamp();
                            }
                        } catch (Exception e) {
                            // If parseAll throws, loginInfos stays null and the next poll waits
                            // 2000 ms; records already applied before a later failure stay
                            // applied.
                            communicator.eventHandler.log(6,
                                                          "Exception on sendRequest: " + e
                                                                  .getMessage(), e);
                        }
                    }
                }
            }
        } finally {
            // poll again sooner when this poll returned something
            if (!ConnectionState.DISCONNECTED.equals(
                    communicator.getStatus())) {
                // Holds the communicator's monitor, the same lock disconnect uses to clear
                // pollTask, so a poll stopped under that lock is not scheduled again.
                synchronized (communicator) {
                    if (communicator.pollTask != null) {
                        // 500 ms after a poll that returned records, 2000 ms otherwise; e.g. two
                        // records give 500 and none give 2000.
                        int pollDelay = loginInfos != null && loginInfos.length > 0 ? 500 : 2000;
                        communicator.log("scheduling a new POLL " +
                                         "in " + pollDelay + " milliseconds...");
                        communicator.pollFuture = communicator.scheduler.schedule(
                                communicator.pollTask, pollDelay, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    }
}
