/*
 * Robolectric tests of screen handling: the orientation game_init asks for, the safe area sent
 * back to the page, the show_banner action, and the system UI flags after resume. Each test starts
 * afresh through GamePage and sends game_init with the orientation inside the nested params
 * string.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.braratra.application.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class ScreenTest {
    static String init(String szOrientation) {
        // The orientation sits inside params, a JSON string within the message, so its quotes are
        // escaped twice.
        return "{\"action\":\"game_init\",\"params\":\"{\\\"gamename\\\":\\\"chess\\\",\\\"orientation\\\":\\\"" + szOrientation + "\\\"}\"}";
    }

    static View banner(MainActivity activity) {
        return ((FrameLayout) activity.findViewById(R.id.framelayout)).getChildAt(0);
    }

    @Test
    public void landscapeInitTurnsTheScreenAndSendsItsSize() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, init("landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        List<String> received = GamePage.received();
        assertEquals("start_preloader ", received.get(0));
        JSONObject safeArea = new JSONObject(received.get(1).substring("set_safearea ".length()));
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, bars included, and the safe area is expected to
        // match them.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.widthPixels, safeArea.getDouble("screen_width"), 0);
        assertEquals(metrics.heightPixels, safeArea.getDouble("screen_height"), 0);
        // The banner height is 50 density-independent pixels turned into pixels: at density 2.0
        // that gives 100.
        assertEquals(Math.round(50 * metrics.density), safeArea.getDouble("banner_pixel_height"), 0);
    }

    @Test
    public void unknownOrientationChangesNothing() throws Exception {
        MainActivity activity = GamePage.start();
        // An orientation name such as sideways leaves the requested orientation as it was.
        int iBefore = activity.getRequestedOrientation();
        GamePage.send(activity, init("sideways"));
        assertEquals(iBefore, activity.getRequestedOrientation());
    }

    @Test
    public void showBannerTogglesOnlyInLandscape() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, init("landscape"));
        GamePage.send(activity, "{\"action\":\"show_banner\",\"show\":\"true\"}");
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        // Only the lower-case string true shows the banner. TRUE hides it.
        GamePage.send(activity, "{\"action\":\"show_banner\",\"show\":\"TRUE\"}");
        assertEquals(View.GONE, banner(activity).getVisibility());

        // After switching to portrait, show_banner true leaves the banner hidden.
        GamePage.send(activity, init("portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        GamePage.send(activity, "{\"action\":\"show_banner\",\"show\":\"true\"}");
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void resumeHidesTheNavigationBar() throws Exception {
        MainActivity activity = GamePage.start();
        int iFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Both flags must be set once the activity has resumed during start.
        assertNotEquals(0, iFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertNotEquals(0, iFlags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
