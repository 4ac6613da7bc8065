/*
 * Wraps OneSignal push and in-app messages. init sets up the SDK and listens for in-app message
 * display events, and each display increments a session counter and saves today's date under
 * last_seen_iam through CDataManager. promptUser adds the OneSignal trigger prompt=true only when
 * _checkPromptLogic allows it, based on that saved date, the counter and whether notifications are
 * enabled.
 */
package application.ctl_1_16;

import android.content.Context;

import application.ctl_1_16.utils.CLogManager;

import com.onesignal.OSInAppMessage;
import com.onesignal.OSInAppMessageLifecycleHandler;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * OneSignalManager
 */
public class COneSignalManager {
private static COneSignalManager instance;
    public static COneSignalManager getInstance () {
        if (instance == null) {
            instance = new COneSignalManager ();
        }
        return instance;
    }

    String _szSavedKey = "last_seen_iam";
    /**
     * Counts in-app messages displayed since the last init; it only grows until init resets it to
     * 0.
     */
    int _iIAMDisplayCounter;

    /**
     * Resets the key and counter before starting OneSignal with settings.ONE_SIGNAL_APP_ID, so
     * init must run before promptUser.
     */
    public void init (Context context) {
        _szSavedKey = "last_seen_iam";
        _iIAMDisplayCounter = 0;

        OneSignal.initWithContext(context);
        OneSignal.setAppId(settings.ONE_SIGNAL_APP_ID);

        OneSignal.setInAppMessageLifecycleHandler(new OSInAppMessageLifecycleHandler() {
            @Override
            public void onWillDisplayInAppMessage(OSInAppMessage message) {

            }

            @Override
            public void onDidDisplayInAppMessage(OSInAppMessage message) {
                _iamDidDisplay(message);
            }

            @Override
            public void onWillDismissInAppMessage(OSInAppMessage message) {

            }

            @Override
            public void onDidDismissInAppMessage(OSInAppMessage message) {
                _iamDidDismiss(message);
            }
        });
    }

    public void promptUser() {
        if (_checkPromptLogic() == false) return;

        CLogManager.getInstance().showLog("onesignal_log", "TRIGGER");
        // Any in-app message in OneSignal whose trigger is prompt = true can display once this is
        // set.
        OneSignal.addTrigger("prompt", "true");
    }

    void _setCurDate () {
        Date currentTime = Calendar.getInstance().getTime();
        // The date is saved at day precision, so a later parse gives midnight of that day.
        String szDate = new SimpleDateFormat("MM/dd/yyyy").format(currentTime);
        CDataManager.getInstance().setString(_szSavedKey, szDate);

        CLogManager.getInstance().showLog("onesignal_log", szDate);
    }

    private void _iamDidDisplay(OSInAppMessage message) {
        CLogManager.getInstance().showLog("onesignal_log", "iam Displayed");
        _iIAMDisplayCounter ++;

        // Save current date!
        _setCurDate();
    }

    private void _iamDidDismiss(OSInAppMessage message) {
        CLogManager.getInstance().showLog("onesignal_log", "iam Dismissed");
    }

    private boolean _checkPromptLogic () {
        // First time (no saved date): show it.
        // Otherwise show it only if notifications are enabled, no IAM was
        // displayed in this session and more than a week has passed.

        // Retrieve OneSignal Status
        boolean bEnabled = false;

        // Days are counted from midnight of the saved day. TimeUnit.DAYS.convert truncates, so a
        // difference of 7 days 23 hours gives 7 and fails the > 7 test, while 8 full days gives 8
        // and passes.
        boolean bWeekPassed = false;
        try {
            String szSavedDate = CDataManager.getInstance().getString(_szSavedKey);
            Date date = new SimpleDateFormat("MM/dd/yyyy").parse(szSavedDate);
            CLogManager.getInstance().showLog("onesignal_log", szSavedDate);

            // Get Current Date
            Date currentTime = Calendar.getInstance().getTime();

            long diff = currentTime.getTime() - date.getTime();

            long lDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            if (lDays > 7) bWeekPassed = true;

            CLogManager.getInstance().showLog("onesignal_log", "Days: " + lDays);
        } catch (Exception e) {
            // Set first time for the current date
            _setCurDate();
            CLogManager.getInstance().showLog("onesignal_log", "First Time Showing Prompt");

            // If reading or parsing the saved date throws, today's date is saved and true is
            // returned, without checking notifications or the counter.
            return true;
        }

        bEnabled = OneSignal.getDeviceState().areNotificationsEnabled();

        // Once one in-app message has displayed in this session, the counter is above 0, so every
        // later call returns false until init runs again.
        boolean bCanShow = (bEnabled == true) && (_iIAMDisplayCounter == 0) && bWeekPassed;

        CLogManager.getInstance().showLog("onesignal_log", "areNotificationsEnabled:" + bEnabled + " _iIAMDisplayCounter:" + _iIAMDisplayCounter + " bWeekPassed:" + bWeekPassed);
        return bCanShow;
    }

    private COneSignalManager () {
    }
}
