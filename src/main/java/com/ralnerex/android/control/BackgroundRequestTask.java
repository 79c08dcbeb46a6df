package com.ralnerex.android.control;

/**
 * Requests the survey settings after a fresh sign-in.
 */
final class BackgroundRequestTask implements Runnable {

    private final AppControl service;

    BackgroundRequestTask(AppControl service) {
        this.service = service;
    }

    public final void run() {
        service.requestSurvey();
    }
}
