/*
 * Robolectric tests of the ad flow as the page sees it. Each test starts a fresh MainActivity
 * through GamePage, sends JSON actions to the Android bridge, and checks the scripts sent back and
 * the state of the banner view. Several tests change static fields of settings partway through,
 * which decides whether the banner shows and whether an interstitial or rewarded ad can load.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import application.ctl_1_16.ads.CAdsManager;
import application.ctl_1_16.settings;

import com.braratra.application.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class AdsTest {
    /**
     * The banner is the first child of the framelayout container. Once ads are removed the
     * container is empty, and this gives null.
     */
    static View banner(MainActivity activity) {
        return ((FrameLayout) activity.findViewById(R.id.framelayout)).getChildAt(0);
    }

    @Test
    public void adsLoadOnceConsentIsSettledWithTheBannerAtItsSide() throws Exception {
        MainActivity activity = GamePage.start();
        View banner = banner(activity);
        // The mask keeps only the vertical part of the gravity, so a horizontal flag in the same
        // value does not affect the check.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // Right after start the banner exists but stays hidden until game_ready.
        assertEquals(View.GONE, banner.getVisibility());
        assertNotNull(banner.getBackground());

        GamePage.send(activity, "{\"action\":\"is_rewarded_loaded\"}");
        assertEquals(Arrays.asList("rewarded_loaded {\"value\":true}"), GamePage.received());
    }

    @Test
    public void gameReadyShowsTheBannerAsSettingsSay() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, "{\"action\":\"game_ready\"}");
        assertEquals(View.VISIBLE, banner(activity).getVisibility());

        // With SHOW_BANNER false, the next game_ready hides the banner again.
        settings.SHOW_BANNER = false;
        GamePage.send(activity, "{\"action\":\"game_ready\"}");
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void interstitialPausesTheGameUntilClosed() throws Exception {
        MainActivity activity = GamePage.start();
        String szAd = "{\"action\":\"show_interlevel_ad\"}";
        // The id is cleared only after start, so the interstitial loaded earlier still plays. The
        // page gets pause true, then success true, then pause false.
        settings.ADMOB_INTERSTITIAL_ID = "";
        GamePage.send(activity, szAd);
        assertEquals(Arrays.asList("pause {\"value\":true}", "on_interstitial_end {\"success\":true}",
                "pause {\"value\":false}"), GamePage.received());

        // the next one fails to load with the empty id
        GamePage.send(activity, szAd);
        // As in the first call, index 1 holds the result that follows the opening pause.
        assertEquals("on_interstitial_end {\"success\":false}", GamePage.received().get(1));
    }

    @Test
    public void removedAdsShowNoInterstitialButKeepRewarded() throws Exception {
        MainActivity activity = GamePage.start();
        CAdsManager.getInstance().removeAds();
        GamePage.send(activity, "{\"action\":\"show_interlevel_ad\"}");
        assertEquals("on_interstitial_end {\"success\":false}", GamePage.received().get(1));
        // Removing ads also takes the banner out of its container, which leaves zero children.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.framelayout)).getChildCount());

        // Rewarded ads still run after removeAds, with the same order of pause, result and
        // unpause.
        GamePage.send(activity, "{\"action\":\"show_rewarded_ad\"}");
        assertEquals(Arrays.asList("pause {\"value\":true}", "on_reward_end {\"success\":true}",
                "pause {\"value\":false}"), GamePage.received());
        GamePage.send(activity, "{\"action\":\"is_rewarded_loaded\"}");
        assertEquals("rewarded_loaded {\"value\":true}", GamePage.received().get(0));
    }

    @Test
    public void rewardedWithNoneLoadedFails() throws Exception {
        MainActivity activity = GamePage.start();
        settings.ADMOB_REWARDED_ID = "";
        GamePage.send(activity, "{\"action\":\"show_rewarded_ad\"}");
        // The first call uses the ad loaded at start, and its replies are dropped. The second
        // finds nothing loaded for the empty id and reports failure.
        GamePage.received();
        GamePage.send(activity, "{\"action\":\"show_rewarded_ad\"}");
        assertEquals("on_reward_end {\"success\":false}", GamePage.received().get(1));
    }
}
