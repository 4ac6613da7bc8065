/*
 * Connects the game to Play Games v2. init starts the SDK and keeps the activity. signInSilently
 * and trySignIn pass their result to _setAuthenticated, which keeps the signed-in flag and the
 * player's name. Every later call first asks _canRun, which checks that flag, the activity and any
 * ids. All results arrive later in Task listeners. Calls that return data do so through an
 * ICustomEventListener, with null on failure, and the others only log failures. The saved game is
 * one snapshot, read by getSavedGame and overwritten by saveData. The leaderboard and achievement
 * screens start through startActivityForResult.
 */
package application.ctl_1_16.play_services;

import android.content.Context;
import android.content.Intent;

import application.ctl_1_16.CTLMainActivity;
import application.ctl_1_16.settings;
import application.ctl_1_16.utils.CLogManager;
import application.ctl_1_16.utils.ICustomEventListener;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Play Games Services v2: sign-in, the player's name, the saved game (one snapshot), leaderboards
 * and achievements. The communicator calls it from the WebView's bridge thread.
 */
public class CPlayService {
    /**
     * Created on the first getInstance call; the private constructor keeps this the only instance.
     */
    private static CPlayService instance;
    public static CPlayService getInstance () {
        if (instance == null) {
            instance = new CPlayService ();
        }
        return instance;
    }

    private static final String LOG_TAG = "playservice_log";

    // The whole save is one snapshot under this name.
    private static final String SAVE_NAME = "save_game";

    /**
     * Request codes passed to startActivityForResult, one for each Play Games screen.
     */
    private static final int RC_ACHIEVEMENTS = 9003;
    private static final int RC_LEADERBOARD = 9004;
    private static final int RC_ALL_LEADERBOARDS = 9005;

    /**
     * Null until init. The sign-in methods and _canRun check it, so before init every call is
     * skipped or answered with null.
     */
    private CTLMainActivity _oActivity;

    // Written on the UI thread (onResume) or in Task callbacks, read from the bridge thread.
    private volatile boolean _bSignedIn = false;
    /**
     * In the signed-in path the name is written before _bSignedIn turns true, so a reader that
     * sees the flag true also sees the new name.
     */
    private volatile String szName = "";

    public void init (CTLMainActivity oActivity, Context oContext) {
        PlayGamesSdk.initialize(oContext);
        _oActivity = oActivity;
    }

    /**
     * Asks, without any UI, whether the player is signed in, and keeps that and the player's name.
     */
    public void signInSilently () {
        if (_oActivity == null) {
            return;
        }
        PlayGames.getGamesSignInClient(_oActivity).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // A failed task counts as signed out. The && keeps getResult from being reached on
                // failure. No listener is passed, so no saved game is fetched.
                _setAuthenticated(task.isSuccessful() && task.getResult().isAuthenticated(), null);
            }
        });
    }

    /**
     * The interactive sign-in. Then calls back with the saved game as getSavedGame does, once the
     * player's name is known.
     */
    public void trySignIn (final ICustomEventListener oListener) {
        if (_oActivity == null) {
            // Without an activity the listener gets null at once and no sign-in is attempted.
            oListener.call(null);
            return;
        }
        PlayGames.getGamesSignInClient(_oActivity).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // Both outcomes go through _setAuthenticated with the listener, so the listener is
                // always called later. When sign-in fails, getSavedGame fails _canRun and passes
                // null.
                _setAuthenticated(task.isSuccessful() && task.getResult().isAuthenticated(), oListener);
            }
        });
    }

    /**
     * Calls back with the saved game's text, or null when signed out, with no save yet or on any
     * failure.
     */
    public void getSavedGame (final ICustomEventListener oListener) {
        if (!_canRun("getSavedGame")) {
            oListener.call(null);
            return;
        }
        final SnapshotsClient oClient = PlayGames.getSnapshotsClient(_oActivity);
        // With false, a missing save is not created, so a player with no save gets no snapshot.
        // Conflicts are settled by keeping the most recently modified version.
        oClient.open(SAVE_NAME, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                String szData = null;
                // A failed open and a result with no data both lead to null.
                Snapshot oSnapshot = task.isSuccessful() ? task.getResult().getData() : null;
                if (oSnapshot != null) {
                    try {
                        byte[] aBytes = oSnapshot.getSnapshotContents().readFully();
                        // An empty snapshot counts as no save, so the listener gets null rather
                        // than an empty string.
                        if (aBytes != null && aBytes.length > 0) {
                            szData = new String(aBytes, StandardCharsets.UTF_8);
                        }
                    } catch (IOException e) {
                        CLogManager.getInstance().showLog(LOG_TAG, "getSavedGame: " + e);
                    }
                    // The snapshot is only read, so it is closed without a commit, even after a
                    // read error.
                    oClient.discardAndClose(oSnapshot);
                } else {
                    CLogManager.getInstance().showLog(LOG_TAG, "getSavedGame: no saved game (" + task.getException() + ")");
                }
                // Each path through this listener reaches this single call.
                oListener.call(szData);
            }
        });
    }

    public void saveData (final String szData) {
        if (!_canRun("saveData")) {
            return;
        }
        final SnapshotsClient oClient = PlayGames.getSnapshotsClient(_oActivity);
        // With true, the snapshot is created on the first save. Failures are only logged and the
        // caller is not told.
        oClient.open(SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> oResult) {
                Snapshot oSnapshot = oResult.getData();
                if (oSnapshot == null) {
                    CLogManager.getInstance().showLog(LOG_TAG, "saveData: no snapshot");
                    return;
                }
                // The new bytes replace the whole previous save. A null szData is stored as empty,
                // which getSavedGame then reports as null.
                oSnapshot.getSnapshotContents().writeBytes((szData == null ? "" : szData).getBytes(StandardCharsets.UTF_8));
                // EMPTY_CHANGE commits the contents and leaves the snapshot's metadata as it was.
                oClient.commitAndClose(oSnapshot, SnapshotMetadataChange.EMPTY_CHANGE).addOnFailureListener(_logFailure("saveData"));
            }
        }).addOnFailureListener(_logFailure("saveData"));
    }

    /**
     * The signed-in player's display name; "" when signed out.
     */
    public String getUserName () {
        return _bSignedIn ? szName : "";
    }

    /**
     * Calls back with label -> {"unlocked": Boolean, "steps": Integer} for every label of
     * settings.ACHIEVEMENTS_ID; with null when signed out or when loading fails.
     */
    public void getAchievementsStatus (final ICustomEventListener oListener) {
        if (!_canRun("getAchievementsStatus")) {
            oListener.call(null);
            return;
        }
        // With false, the load may be answered from cached data instead of forcing a reload from
        // the server.
        PlayGames.getAchievementsClient(_oActivity).load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                AchievementBuffer oBuffer = task.isSuccessful() ? task.getResult().get() : null;
                HashMap<String, Object> hashStatus = null;
                if (oBuffer != null) {
                    try {
                        hashStatus = _readAchievements(oBuffer);
                    } finally {
                        oBuffer.release();
                    }
                } else {
                    CLogManager.getInstance().showLog(LOG_TAG, "getAchievementsStatus failed: " + task.getException());
                }
                // Null when the load failed or returned no buffer.
                oListener.call(hashStatus);
            }
        });
    }

    /**
     * A null id is logged and skipped by _canRun.
     */
    public void showLeaderboard (String szID) {
        if (_canRun("showLeaderboard", szID)) {
            PlayGames.getLeaderboardsClient(_oActivity).getLeaderboardIntent(szID)
                    .addOnSuccessListener(_startScreen(RC_LEADERBOARD)).addOnFailureListener(_logFailure("showLeaderboard"));
        }
    }

    public void showAllLeaderboards () {
        if (_canRun("showAllLeaderboards")) {
            PlayGames.getLeaderboardsClient(_oActivity).getAllLeaderboardsIntent()
                    .addOnSuccessListener(_startScreen(RC_ALL_LEADERBOARDS)).addOnFailureListener(_logFailure("showAllLeaderboards"));
        }
    }

    public void showAchievements () {
        if (_canRun("showAchievements")) {
            PlayGames.getAchievementsClient(_oActivity).getAchievementsIntent()
                    .addOnSuccessListener(_startScreen(RC_ACHIEVEMENTS)).addOnFailureListener(_logFailure("showAchievements"));
        }
    }

    public void setScore (String szID, long lScore) {
        if (_canRun("setScore", szID)) {
            // No listener is attached, so the outcome of the submission is not checked.
            PlayGames.getLeaderboardsClient(_oActivity).submitScore(szID, lScore);
        }
    }

    /**
     * Submits the player's current all-time score on the leaderboard plus lAmount (0 when the
     * player has no score there yet).
     */
    public void increaseScore (final String szID, final long lAmount) {
        if (!_canRun("increaseScore", szID)) {
            return;
        }
        final LeaderboardsClient oClient = PlayGames.getLeaderboardsClient(_oActivity);
        // Reads the player's all-time public score. For example, a raw score of 120 with lAmount 5
        // submits 125, and a player with no entry submits 0 + 5 = 5. If the read fails, nothing is
        // submitted.
        oClient.loadCurrentPlayerLeaderboardScore(szID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> oData) {
                LeaderboardScore oScore = oData.get();
                long lScore = (oScore != null) ? oScore.getRawScore() : 0;
                oClient.submitScore(szID, lScore + lAmount);
            }
        }).addOnFailureListener(_logFailure("increaseScore"));
    }

    public void unlockAchievement (String szID) {
        if (_canRun("unlockAchievement", szID)) {
            PlayGames.getAchievementsClient(_oActivity).unlock(szID);
        }
    }

    public void increaseAchievement (String szID, int iQty) {
        if (_canRun("increaseAchievement", szID)) {
            // Adds iQty steps to an incremental achievement; the outcome is not checked.
            PlayGames.getAchievementsClient(_oActivity).increment(szID, iQty);
        }
    }

    /**
     * Keeps the sign-in state and, when signed in, the player's name; then, when oListener is
     * given, calls back with the saved game.
     */
    private void _setAuthenticated (boolean bAuthenticated, final ICustomEventListener oListener) {
        CLogManager.getInstance().showLog(LOG_TAG, "signed in: " + bAuthenticated);
        // The signed-out path clears the flag and the name. With a listener, getSavedGame then
        // fails _canRun and passes null.
        if (!bAuthenticated) {
            _bSignedIn = false;
            szName = "";
            if (oListener != null) {
                getSavedGame(oListener);
            }
            return;
        }
        // The flag turns true only after the player lookup finishes, so calls made in the meantime
        // are still skipped.
        PlayGames.getPlayersClient(_oActivity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                Player oPlayer = task.isSuccessful() ? task.getResult() : null;
                // A failed lookup or a missing display name leaves the name "", but the player
                // still counts as signed in.
                szName = (oPlayer != null && oPlayer.getDisplayName() != null) ? oPlayer.getDisplayName() : "";
                _bSignedIn = true;
                if (oListener != null) {
                    getSavedGame(oListener);
                }
            }
        });
    }

    /**
     * Indexes the loaded achievements by id, then reports one entry for each configured label. For
     * example, a label whose id is an unlocked incremental achievement at 3 steps gives
     * {"unlocked": true, "steps": 3}, and a label whose id is not in the buffer gives {"unlocked":
     * false, "steps": 0}.
     */
    private HashMap<String, Object> _readAchievements (AchievementBuffer oBuffer) {
        HashMap<String, Achievement> hashByID = new HashMap<String, Achievement>();
        for (int i = 0; i < oBuffer.getCount(); i++) {
            Achievement oAchievement = oBuffer.get(i);
            hashByID.put(oAchievement.getAchievementId(), oAchievement);
        }

        HashMap<String, Object> hashStatus = new HashMap<String, Object>();
        for (String szLabel : settings.ACHIEVEMENTS_ID.keySet()) {
            Achievement oAchievement = hashByID.get(settings.ACHIEVEMENTS_ID.get(szLabel));

            boolean bUnlocked = (oAchievement != null && oAchievement.getState() == Achievement.STATE_UNLOCKED);
            // Only incremental achievements report steps; all others report 0, even when unlocked.
            int iSteps = (oAchievement != null && oAchievement.getType() == Achievement.TYPE_INCREMENTAL) ? oAchievement.getCurrentSteps() : 0;

            HashMap<String, Object> hashAchievement = new HashMap<String, Object>();
            hashAchievement.put("unlocked", bUnlocked);
            hashAchievement.put("steps", iSteps);
            hashStatus.put(szLabel, hashAchievement);
        }
        return hashStatus;
    }

    /**
     * True when signed in and every given id is known; otherwise logs that szAction is skipped.
     */
    private boolean _canRun (String szAction, String... aszIDs) {
        // The id loop only checks for null, so a call with no ids passes once signed in.
        if (!_bSignedIn || _oActivity == null) {
            CLogManager.getInstance().showLog(LOG_TAG, szAction + " skipped: not signed in");
            return false;
        }
        for (String szID : aszIDs) {
            if (szID == null) {
                CLogManager.getInstance().showLog(LOG_TAG, szAction + " skipped: no id");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a listener that opens the screen intent returned by the client under the given
     * request code.
     */
    private OnSuccessListener<Intent> _startScreen (final int iRequestCode) {
        return new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent oIntent) {
                _oActivity.startActivityForResult(oIntent, iRequestCode);
            }
        };
    }

    /**
     * Builds a listener that logs the failed action and its exception under LOG_TAG.
     */
    private OnFailureListener _logFailure (final String szAction) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CLogManager.getInstance().showLog(LOG_TAG, szAction + " failed: " + e);
            }
        };
    }

    private CPlayService () {
    }
}
