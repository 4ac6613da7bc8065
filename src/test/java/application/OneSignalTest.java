/*
 * Robolectric tests of when prompt_user shows the notification message, counted through
 * onesignal_log entries. The date saved under last_seen_iam and whether notifications are enabled
 * decide the outcome. A first prompt shows and stores today's date. A date three days back blocks
 * the prompt, and a date ten days back lets it show only when notifications are on.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import application.ctl_1_16.CDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class OneSignalTest {
    static final String PROMPT = "{\"action\":\"prompt_user\"}";

    static String daysAgo(int iDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -iDays);
        // Uses the same MM/dd/yyyy form as the stored date, so the two strings compare equal.
        return new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
    }

    static long logged(String szMessage) {
        // Counts exact matches, so a repeated prompt would show as a count above one.
        return ShadowLog.getLogsForTag("onesignal_log").stream().filter(item -> item.msg.equals(szMessage)).count();
    }

    /** Starts with a saved prompt date and notifications on or off, then prompts once. */
    static void promptAfter(int iDays, boolean bNotifications) throws Exception {
        MainActivity activity = GamePage.start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(bNotifications);
        // The date is written after start, so it replaces whatever start left, and is in place
        // before the prompt is sent.
        CDataManager.getInstance().setString("last_seen_iam", daysAgo(iDays));
        GamePage.send(activity, PROMPT);
    }

    @Test
    public void firstPromptShowsAMessageAndSavesToday() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, PROMPT);
        assertEquals(1, logged("TRIGGER"));
        assertEquals(1, logged("iam Displayed"));
        assertEquals(daysAgo(0), CDataManager.getInstance().getString("last_seen_iam"));

        GamePage.send(activity, PROMPT);
        // A second prompt on the same day adds no TRIGGER, because today is now the saved date.
        assertEquals(1, logged("TRIGGER"));
    }

    @Test
    public void noPromptWithinAWeek() throws Exception {
        promptAfter(3, true);
        assertEquals(0, logged("TRIGGER"));
    }

    @Test
    public void promptAfterAWeekWithNotificationsOn() throws Exception {
        promptAfter(10, true);
        assertEquals(1, logged("TRIGGER"));
    }

    @Test
    public void noPromptWithNotificationsOff() throws Exception {
        promptAfter(10, false);
        assertEquals(0, logged("TRIGGER"));
    }
}
