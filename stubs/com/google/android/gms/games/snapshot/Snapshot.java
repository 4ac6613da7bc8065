// Stand-in for Play Games Services v2 (not served here): an open saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
