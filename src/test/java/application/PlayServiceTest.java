/*
 * Robolectric tests of the Play Games actions: sign-in and saved games, leaderboard scores, the
 * screens these open, and achievements. Results are read back through PlayGames, whose state
 * GamePage.start resets, or through the page's replies. Leaderboard and achievement labels are
 * mapped in settings before the activity starts.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import application.ctl_1_16.settings;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class PlayServiceTest {
    static final String SIGN_IN = "{\"action\":\"sign_in\"}";

    static JSONObject data(String szReceived, String szAction) throws Exception {
        // On failure the message is the whole received line. The data begins one character after
        // the action name, past its space.
        assertTrue(szReceived, szReceived.startsWith(szAction + " "));
        return new JSONObject(szReceived.substring(szAction.length() + 1));
    }

    static LeaderboardScore best(MainActivity activity, String szID) {
        // Reads the player's score on the given board straight from the finished task. It yields
        // null when no score was kept.
        return PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(szID, 2, 0).getResult().get();
    }

    static String submit(String szMode, String szScore) {
        return "{\"action\":\"submit_score\",\"mode\":\"" + szMode + "\",\"label\":\"best\",\"score\":\"" + szScore + "\"}";
    }

    @Test
    public void signInThenSavedGameComesBack() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, SIGN_IN);
        JSONObject appData = data(GamePage.received().get(0), "get_app_data");
        assertEquals("Player", appData.getString("username"));
        assertTrue(appData.isNull("save_data"));

        GamePage.send(activity, "{\"action\":\"save_game_data\",\"data\":\"{\\\"level\\\":3}\"}");
        GamePage.send(activity, "{\"action\":\"game_ready\"}");
        List<String> received = GamePage.received();
        assertEquals("{\"level\":3}", data(received.get(1), "get_app_data").getString("save_data"));
    }

    @Test
    public void scoresSetOrIncreaseOnlyWhenSignedIn() throws Exception {
        // Maps the label best to the board id lb_best. The actions name the label, and the board
        // is read back by its id.
        settings.LEADERBOARDS_ID.put("best", "lb_best");
        MainActivity activity = GamePage.start();
        // This score is sent before sign-in and is not kept, so the board is still empty after
        // signing in.
        GamePage.send(activity, submit("set", "40"));
        GamePage.send(activity, SIGN_IN);
        assertNull(best(activity, "lb_best"));

        GamePage.send(activity, submit("set", "100"));
        assertEquals(100, best(activity, "lb_best").getRawScore());
        // Increase mode adds to the stored score: 100 plus 5 gives 105.
        GamePage.send(activity, submit(settings.LEADERBOARD_SCOREMODE_INCREASE, "5"));
        assertEquals(105, best(activity, "lb_best").getRawScore());
    }

    @Test
    public void screensOpenThroughTheirIntents() throws Exception {
        settings.LEADERBOARDS_ID.put("best", "lb_best");
        MainActivity activity = GamePage.start();
        GamePage.send(activity, SIGN_IN);
        // A specific board opens SHOW_LEADERBOARD with its id as an extra, while type all opens
        // the list of all boards.
        GamePage.send(activity, "{\"action\":\"showleaderboard\",\"type\":\"" + settings.LEADERBOARD_TYPE_SPEC + "\",\"label\":\"best\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", intent.getAction());
        assertEquals("lb_best", intent.getStringExtra("leaderboard_id"));

        GamePage.send(activity, "{\"action\":\"showleaderboard\",\"type\":\"all\",\"label\":\"best\"}");
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
        GamePage.send(activity, "{\"action\":\"show_achievemenents\"}");
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void achievementsUnlockAndStep() throws Exception {
        settings.ACHIEVEMENTS_ID.put("win", "ach_win");
        settings.ACHIEVEMENTS_ID.put("play", "ach_play");
        MainActivity activity = GamePage.start();
        // Before sign-in the status reply is an empty object.
        GamePage.send(activity, "{\"action\":\"get_achievements_status\"}");
        assertEquals("on_achievements_process_done {}", GamePage.received().get(0));

        GamePage.send(activity, SIGN_IN);
        GamePage.send(activity, "{\"action\":\"unlock_achievement\",\"label\":\"win\"}");
        // Increases of 2 and 3 steps add up to 5, which the test expects to still leave the
        // achievement locked.
        GamePage.send(activity, "{\"action\":\"increase_achievement\",\"label\":\"play\",\"qty\":\"2\"}");
        GamePage.send(activity, "{\"action\":\"increase_achievement\",\"label\":\"play\",\"qty\":\"3\"}");
        // Drops the replies to the actions above, so index 0 is the status reply.
        GamePage.received();
        GamePage.send(activity, "{\"action\":\"get_achievements_status\"}");
        JSONObject status = data(GamePage.received().get(0), "on_achievements_process_done");
        assertTrue(status.getJSONObject("win").getBoolean("unlocked"));
        assertEquals(false, status.getJSONObject("play").getBoolean("unlocked"));
        assertEquals(5, status.getJSONObject("play").getInt("steps"));
    }
}
