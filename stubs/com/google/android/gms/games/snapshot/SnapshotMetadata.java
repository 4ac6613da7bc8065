// Stand-in for Play Games Services v2 (not served here): what commitAndClose() gives; the app reads none of it.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
