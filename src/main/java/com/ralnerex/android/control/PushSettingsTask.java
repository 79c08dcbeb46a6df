package com.ralnerex.android.control;

final class PushSettingsTask implements Runnable {

    private final AppControl service;
    private final String deviceToken;
    private final int port;
    private final String settingName;

    PushSettingsTask(AppControl service, String deviceToken, int port, String settingName) {
        this.service = service;
        this.deviceToken = deviceToken;
        this.port = port;
        this.settingName = settingName;
    }

    /**
     * Defers queuePushSettings to whatever executor runs this task. The arguments are captured at
     * construction and passed on unchanged.
     */
    @Override
    public final void run() {
        service.queuePushSettings(deviceToken, port, settingName);
    }

}
