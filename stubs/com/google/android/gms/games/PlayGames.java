/*
 * Stand-in for Play Games Services v2 (not served here): the clients, and in memory (static, for
 * the process) the sign-in service and game server for one local player, "Player". Tasks are
 * complete when returned; signed out, tasks fail and submit/unlock/increment do nothing.
 * Screens are Intents: SHOW_LEADERBOARD (extra "leaderboard_id"), SHOW_ALL_LEADERBOARDS and
 * SHOW_ACHIEVEMENTS, each prefixed "com.google.android.gms.games.".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayGames {
    private static volatile boolean signedIn;
    private static final Map<String, Long> SCORES = new ConcurrentHashMap<>(); // best score by leaderboard
    private static final Map<String, Boolean> UNLOCKED = new ConcurrentHashMap<>(); // every achievement touched
    private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>(); // the incremented ones
    private static final Map<String, byte[]> SNAPSHOTS = new ConcurrentHashMap<>();

    private PlayGames() {
    }

    /** Clears the stand-in's state, for tests: sign-in, scores, achievements and snapshots. */
    public static void reset() {
        signedIn = false;
        SCORES.clear();
        UNLOCKED.clear();
        STEPS.clear();
        SNAPSHOTS.clear();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }

            public Task<AuthenticationResult> signIn() {
                // Sign-in here always succeeds at once, with no UI, whereas the real service can
                // prompt the player and can fail.
                signedIn = true;
                return isAuthenticated();
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> result((Player) () -> "Player");
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient() {
            public Task<Intent> getLeaderboardIntent(String id) {
                return result(screen("SHOW_LEADERBOARD").putExtra("leaderboard_id", id));
            }

            public Task<Intent> getAllLeaderboardsIntent() {
                return result(screen("SHOW_ALL_LEADERBOARDS"));
            }

            public void submitScore(String id, long score) {
                if (signedIn) {
                    // Math.max keeps the higher score, whereas a real leaderboard may be set so
                    // that lower scores rank better.
                    SCORES.merge(id, score, Math::max);
                }
            }

            public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int span, int collection) {
                Long best = SCORES.get(id);
                return result(new AnnotatedData<LeaderboardScore>(best == null ? null : () -> best, false));
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            public Task<Intent> getAchievementsIntent() {
                return result(screen("SHOW_ACHIEVEMENTS"));
            }

            public void unlock(String id) {
                if (signedIn) {
                    UNLOCKED.put(id, true);
                }
            }

            public void increment(String id, int numSteps) {
                if (signedIn) {
                    UNLOCKED.putIfAbsent(id, false);
                    // Steps only add up here. The service unlocks an incremental achievement once
                    // its total is reached, but nothing here ever marks it unlocked.
                    STEPS.merge(id, numSteps, Integer::sum);
                }
            }

            public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
                List<Achievement> list = new ArrayList<>();
                // Only achievements unlocked or incremented while signed in are listed, not every
                // achievement the game defines, as the service returns.
                for (String id : UNLOCKED.keySet()) {
                    list.add(achievement(id, UNLOCKED.get(id), STEPS.get(id)));
                }
                return result(new AnnotatedData<>(new AchievementBuffer(list), false));
            }
        };
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient() {
            public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int policy) {
                if (signedIn && createIfNotFound) {
                    SNAPSHOTS.putIfAbsent(name, new byte[0]);
                }
                byte[] saved = SNAPSHOTS.get(name);
                if (signedIn && saved == null) {
                    return Tasks.forException(new IllegalStateException("No snapshot " + name));
                }
                // A snapshot never reports a conflict here, whatever the policy.
                return result(new DataOrConflict<Snapshot>(new OpenSnapshot(name, saved)));
            }

            public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
                if (signedIn) {
                    SNAPSHOTS.put(((OpenSnapshot) snapshot).name, ((OpenSnapshot) snapshot).bytes);
                }
                // The metadata change is ignored, and the returned metadata is empty.
                return result(new SnapshotMetadata() {
                });
            }

            public Task<Void> discardAndClose(Snapshot snapshot) {
                return result(null);
            }
        };
    }

    private static <T> Task<T> result(T value) {
        return signedIn ? Tasks.forResult(value) : Tasks.forException(new IllegalStateException("Not signed in"));
    }

    private static Intent screen(String name) {
        return new Intent("com.google.android.gms.games." + name);
    }

    private static Achievement achievement(String id, boolean unlocked, Integer steps) {
        return new Achievement() {
            public String getAchievementId() {
                return id;
            }

            public int getState() {
                return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
            }

            public int getType() {
                return steps == null ? TYPE_STANDARD : TYPE_INCREMENTAL;
            }

            public int getCurrentSteps() {
                return steps == null ? 0 : steps;
            }
        };
    }

    private static final class OpenSnapshot implements Snapshot, SnapshotContents {
        private final String name;
        private byte[] bytes;

        OpenSnapshot(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        public SnapshotContents getSnapshotContents() {
            return this;
        }

        public byte[] readFully() {
            return bytes.clone();
        }

        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }
    }
}
