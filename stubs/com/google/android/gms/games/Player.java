// Stand-in for Play Games Services v2 (not served here): a player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
