package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a change to a snapshot's metadata.
 */
public class SnapshotMetadataChange {
    private final String description;

    SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only a description is settable here; Play Games' builder also sets cover image, played time
     * and progress.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
