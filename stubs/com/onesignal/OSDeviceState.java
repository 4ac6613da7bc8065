/*
 * Stand-in for the OneSignal push SDK, which is served here only as an AAR.
 * Notification status comes from the Android NotificationManager of the context it was started
 * with; each trigger that is added shows one in-app message to the lifecycle handler.
 */
package com.onesignal;

public class OSDeviceState {
    private final boolean notificationsEnabled;

    OSDeviceState(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
