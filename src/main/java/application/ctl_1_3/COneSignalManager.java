/*
 * Sets up OneSignal and decides when to fire the "prompt" in-app message trigger. init registers a
 * lifecycle handler whose display callback counts shown messages and saves today's date through
 * CDataManager. promptUser adds the trigger only when _checkPromptLogic finds notifications
 * enabled, no message shown since init, and more than seven days passed since the saved date. The
 * counter lives in memory while the date is persisted, so CDataManager must be initialised before
 * either path runs.
 */
package application.ctl_1_3;

import android.content.Context;

import application.ctl_1_3.utils.CLogManager;

import com.onesignal.OSInAppMessage;
import com.onesignal.OSInAppMessageLifecycleHandler;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class COneSignalManager {
    //singleton
    private static COneSignalManager instance = null;
    private COneSignalManager(){}
    public static COneSignalManager getInstance() {if (instance == null) {instance = new COneSignalManager();}return instance;}

    /**
     * Preference key under which the date of the last shown in-app message is stored in MM/dd/yyyy
     * form.
     */
    String _szSavedKey = "last_seen_iam";
    /**
     * Displays since the last init; any nonzero value blocks further prompts until init resets it.
     */
    int _iIAMDisplayCounter = 0;
    public void init(Context oContext){
        _szSavedKey = "last_seen_iam";
        _iIAMDisplayCounter = 0;

        OneSignal.initWithContext(oContext);
        OneSignal.setAppId(settings.ONE_SIGNAL_APP_ID);

        OneSignal.setInAppMessageLifecycleHandler(new OSInAppMessageLifecycleHandler() {
            @Override
            public void onWillDisplayInAppMessage(OSInAppMessage osInAppMessage) {}

            @Override
            public void onDidDisplayInAppMessage(OSInAppMessage osInAppMessage) { _iamDidDisplay(osInAppMessage); }

            @Override
            public void onWillDismissInAppMessage(OSInAppMessage osInAppMessage) {}

            @Override
            public void onDidDismissInAppMessage(OSInAppMessage osInAppMessage) { _iamDidDismiss(osInAppMessage); }
        });
    }

    public void promptUser (){
        if ( ! _checkPromptLogic() ) return;
        CLogManager.getInstance().showLog("onesignal_log", "TRIGGER");
        // An in-app message whose trigger matches prompt=true can then be displayed.
        OneSignal.addTrigger("prompt", "true");
    }
    void _setCurDate() {
        Date curDate = Calendar.getInstance().getTime();
        String szCurDate = new SimpleDateFormat("MM/dd/yyyy").format(curDate);
        CDataManager.getInstance().setString(_szSavedKey, szCurDate);
        CLogManager.getInstance().showLog("onesignal_log", szCurDate);
    }

    private void _iamDidDisplay(OSInAppMessage message) {
        CLogManager.getInstance().showLog("onesignal_log", "iam Displayed");

        _iIAMDisplayCounter ++;
        _setCurDate();
    }

    private void _iamDidDismiss(OSInAppMessage message) {
        CLogManager.getInstance().showLog("onesignal_log", "iam Dismissed");
    }

    private boolean _checkPromptLogic() {
        boolean bRetValue = true;

        boolean bWeekPassed = false;
        // Any exception in this block, such as the saved text failing to parse, stores today's
        // date and returns true without checking notifications or the counter.
        try {
            String szSavedDate = CDataManager.getInstance().getString(_szSavedKey);

            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date savedDate = myFormat.parse(szSavedDate);

            CLogManager.getInstance().showLog("onesignal_log", szSavedDate);

            Date curDate = Calendar.getInstance().getTime();

            long diff = curDate.getTime() - savedDate.getTime();
            // convert truncates to whole days, and the saved date parses to midnight of its day.
            // Saving on the 1st and checking on the 8th at 10:00 gives 7 days and fails; checking
            // on the 9th gives 8 and passes.
            long lDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if ( lDays > 7 ) bWeekPassed = true;

            CLogManager.getInstance().showLog("onesignal_log", "Days: " + lDays);


        } catch (Exception e) {
            _setCurDate();
            CLogManager.getInstance().showLog("onesignal_log","First Time Showing Prompt");
            return true;
        }
        // All three conditions must hold; a failing one only clears bRetValue, so the log below
        // still shows every flag.
        boolean bNotificationsEnabled = OneSignal.getDeviceState().areNotificationsEnabled();

        if ( ! bNotificationsEnabled ) bRetValue = false;
        if ( _iIAMDisplayCounter != 0 ) bRetValue = false;
        if ( ! bWeekPassed ) bRetValue = false;

        CLogManager.getInstance().showLog("onesignal_log", "areNotificationsEnabled:" + bNotificationsEnabled + " _iIAMDisplayCounter:" + _iIAMDisplayCounter + " bWeekPassed:" + bWeekPassed);

        return bRetValue;
    }

}
