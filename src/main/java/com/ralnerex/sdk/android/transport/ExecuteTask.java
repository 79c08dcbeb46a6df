/*
 * Runs one action on the communicator's scheduler thread and returns its Response, keeping migrate
 * requests exclusive. Before sending, each task waits on the communicator's monitor while
 * migrating is set. A MigrateRequest then sets the flag itself; it is cleared here when the
 * migrate throws or fails, or by migrateServer otherwise.
 */
package com.ralnerex.sdk.android.transport;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.b.request.MigrateRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

final class ExecuteTask implements Callable {

    final BaseCommunicator communicator;
    final Attributes action;

    ExecuteTask(final BaseCommunicator communicator, final Attributes action) {
        this.communicator = communicator;
        this.action = action;
    }

    @Override
    public Response call() throws IOException {
        return execute();
    }

    private Response execute() throws IOException {
        final boolean isMigrate = action instanceof MigrateRequest;
        Response result;
        communicator.log("execute.call() for " + action);
        // every request waits for a pending migrate to complete
        synchronized(communicator) {
            while(communicator.migrating) {
                try {
                    communicator.log("waiting MIGRATE to be complete");
                    communicator.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("interrupted while waiting for MIGRATE");
                }
            }

            if (isMigrate) {
                communicator.activateMigrate();
            }
        }

        // A migrate that throws clears the flag so later tasks are not blocked, and the exception
        // is rethrown unchanged.
        try {
           result = communicator.sendRequest(action);
        } catch (Throwable e) {
            if(isMigrate) {
                communicator.deactivateMigrate();
            }
            throw e;
        }

        // A successful migrate leaves migrating set, so every later task waits until migrateServer
        // clears it.
        if(isMigrate && (result == null || !result.isSuccess())) {
            communicator.deactivateMigrate();
        }

        communicator.eventHandler.log(3, "execute.call() result: " + result, null);
        return result;
    }
}
