package application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity under Robolectric and plays the game page: each line on stdin is one
 * message to the page's Android object. Prints the scripts the app evaluates in the page, the
 * activities it starts and its log lines. close_app ends it.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        boolean bOk = JUnitCore.runClasses(App.class).wasSuccessful();
        System.exit(bOk ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = GamePage.class)
    public static class App {
        @Test
        public void run() throws Exception {
            GamePage.print = true;
            MainActivity activity = GamePage.start();
            show(activity);
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String szLine;
            while ((szLine = reader.readLine()) != null) {
                if (szLine.trim().isEmpty()) continue;
                GamePage.send(activity, szLine);
                show(activity);
            }
        }

        static void show(MainActivity activity) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.endsWith("_log")) System.out.println("log " + item.tag + ": " + item.msg);
            }
            ShadowLog.clear();
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("start " + intent.getAction() + " " + intent.getDataString());
            }
        }
    }
}
