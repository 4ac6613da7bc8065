/*
 * Stand-in for the OneSignal push SDK, which is served here only as an AAR.
 * Notification status comes from the Android NotificationManager of the context it was started
 * with; each trigger that is added shows one in-app message to the lifecycle handler.
 */
package com.onesignal;

public abstract class OSInAppMessageLifecycleHandler {
    public void onWillDisplayInAppMessage(OSInAppMessage message) {
    }

    public void onDidDisplayInAppMessage(OSInAppMessage message) {
    }

    public void onWillDismissInAppMessage(OSInAppMessage message) {
    }

    public void onDidDismissInAppMessage(OSInAppMessage message) {
    }
}
