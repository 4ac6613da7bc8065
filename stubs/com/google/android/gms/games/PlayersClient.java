// Stand-in for Play Games Services v2 (not served here): the signed-in player; fails when signed out.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();
}
