// Stand-in for Play Games Services v2 (not served here): leaderboards; each keeps the player's best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public interface LeaderboardsClient {
    Task<Intent> getLeaderboardIntent(String leaderboardId);

    Task<Intent> getAllLeaderboardsIntent();

    void submitScore(String leaderboardId, long score);

    Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection);
}
