/*
 * Stand-in for the OneSignal push SDK, which is served here only as an AAR.
 * Notification status comes from the Android NotificationManager of the context it was started
 * with; each trigger that is added shows one in-app message to the lifecycle handler.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OneSignal {
    private static Context appContext;
    private static String appId;
    private static OSInAppMessageLifecycleHandler inAppMessageLifecycleHandler;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void setInAppMessageLifecycleHandler(OSInAppMessageLifecycleHandler handler) {
        inAppMessageLifecycleHandler = handler;
    }

    public static void addTrigger(String key, Object value) {
        final OSInAppMessage message = new OSInAppMessage(key + "=" + value);
        new Handler(Looper.getMainLooper()).post(() -> {
            OSInAppMessageLifecycleHandler handler = inAppMessageLifecycleHandler;
            if (handler == null) {
                return;
            }
            handler.onWillDisplayInAppMessage(message);
            handler.onDidDisplayInAppMessage(message);
            handler.onWillDismissInAppMessage(message);
            handler.onDidDismissInAppMessage(message);
        });
    }

    public static OSDeviceState getDeviceState() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return new OSDeviceState(manager.areNotificationsEnabled());
    }
}
