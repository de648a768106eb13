package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games saved games: the signed-in player's snapshots, kept in memory by unique name.
 */
public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    static final Map<String, Snapshot> saved = new HashMap<>();

    /**
     * Here conflictPolicy is ignored and no conflict ever comes back, because isConflict is always
     * false. The real client can hand back a conflict that the caller must resolve.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!GamesSignInClient.signedIn) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        Snapshot snapshot = saved.get(fileName);
        if (snapshot == null && !createIfNotFound) {
            return Tasks.forException(new IllegalArgumentException("No snapshot named " + fileName));
        }
        if (snapshot == null) {
            snapshot = new Snapshot(new SnapshotMetadata(fileName, ""), new SnapshotContents());
        }
        SnapshotContents copy = new SnapshotContents();
        try {
            copy.writeBytes(snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(snapshot.getMetadata(), copy)));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), metadataChange.getDescription());
        saved.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents()));
        return Tasks.forResult(metadata);
    }

    /** the saved-games screen: it answers with EXTRA_SNAPSHOT_METADATA of the snapshot picked */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        // Only the title is used here, and allowAddButton, allowDelete and maxSnapshots are
        // ignored, while the real saved-games screen honours them.
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title).putExtra("snapshots", saved.keySet().toString()));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            return false;
        }
    }
}
