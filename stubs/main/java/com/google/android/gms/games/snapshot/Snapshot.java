/*
 * Snapshot is a class with a public constructor here; Play Games' Snapshot is an interface.
 */
package com.google.android.gms.games.snapshot;

/**
 * Stand-in for an opened Play Games snapshot.
 */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
