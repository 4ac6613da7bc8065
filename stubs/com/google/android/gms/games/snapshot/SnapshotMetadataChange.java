// Stand-in for Play Games Services v2 (not served here): changes to a saved game's metadata (none are kept here).
package com.google.android.gms.games.snapshot;

public abstract class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange() {
    };

    SnapshotMetadataChange() {
    }
}
