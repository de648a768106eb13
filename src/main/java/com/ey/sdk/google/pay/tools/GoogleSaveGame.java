/*
 * Keeps one Play Games snapshot per player as UTF-8 text, through a process-wide singleton. init
 * must come first, since every Snapshots call uses the stored Activity. onSignedIn keeps the
 * listener and loads the snapshot at once when autoData is set. Every load, whether from
 * loadSnapshotData or from a pick on the saved-games screen via onActivityResult, goes through
 * deliverSnapshot, which hands the text to that listener. Failures to open, commit or read are
 * only logged and never reported to the caller.
 */
package com.ey.sdk.google.pay.tools;

import android.app.Activity;
import android.content.Intent;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.ResourceUtils;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.google.pay.games.signin.PlayGamesHelper;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

// google play game 存档: 游戏唯一的存档
public class GoogleSaveGame {
    public static final String SNAPSHOT_NAME = "easy_save_game";
    /**
     * Request code under which showSnapshot starts the saved-games screen; onActivityResult acts
     * only on results carrying it.
     */
    public static final int RC_SAVED_GAMES = 9009;
    private static GoogleSaveGame instance;
    private Activity activity;
    // 登入后自动读档
    private boolean autoData;
    /**
     * Set only by onSignedIn and never reset by this class.
     */
    private boolean signedIn;
    private IChannelListener channelListener;

    /**
     * Lazily created on first call; the tests null the static "instance" field by reflection to
     * get a fresh object.
     */
    public static synchronized GoogleSaveGame getInstance() {
        if (instance == null) {
            instance = new GoogleSaveGame();
        }
        return instance;
    }

    public void init(Activity activity, boolean autoData) {
        this.activity = activity;
        this.autoData = autoData;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    // 登入成功
    public void onSignedIn(IChannelListener channelListener) {
        this.signedIn = true;
        // The listener stays until the next onSignedIn; a load that finishes while it is null is
        // read and logged but delivered to no one.
        this.channelListener = channelListener;
        if (autoData) {
            loadSnapshotData();
        }
    }

    // 提示登入, 并开始登入
    public void showSigninMsg(PlayGamesHelper helper) {
        ResourceUtils.showTipStr(activity, ResourceUtils.getString(activity, "R.string.please_sign_in"));
        helper.signIn();
    }

    public void saveSnapshotData(final String data) {
        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        // createIfNotFound is true, so the first save creates the snapshot. An open that still
        // ends in a conflict is treated like a failure, and the data is dropped.
        snapshotsClient.open(SNAPSHOT_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    // When the open succeeded but returned a conflict, getException() is null, so
                    // the log shows "null".
                    if (!task.isSuccessful() || task.getResult().isConflict()) {
                        Log.e("saveSnapshotData open failed: " + task.getException());
                        return;
                    }
                    Snapshot snapshot = task.getResult().getData();
                    snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
                    SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                            .setDescription("saved at " + System.currentTimeMillis()).build();
                    // The commit outcome is only logged; the caller of saveSnapshotData is never
                    // told whether it worked.
                    snapshotsClient.commitAndClose(snapshot, change)
                            .addOnCompleteListener(commitTask -> Log.d("saveSnapshotData commit: " + commitTask.isSuccessful()));
                });
    }

    public void loadSnapshotData() {
        // This also opens with createIfNotFound true, so a load before any save creates the
        // snapshot and delivers its contents, which the tests see as empty text.
        deliverSnapshot(PlayGames.getSnapshotsClient(activity)
                .open(SNAPSHOT_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED));
    }

    // 打开存档列表界面
    public void showSnapshot() {
        // The arguments are title "Saved Games", no add button, no delete, and at most one
        // snapshot shown.
        PlayGames.getSnapshotsClient(activity).getSelectSnapshotIntent("Saved Games", false, false, 1)
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_SAVED_GAMES));
    }

    // 存档列表界面选中的存档
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, a screen closed without data, and data without picked
        // metadata are all ignored.
        if (requestCode != RC_SAVED_GAMES || data == null || !data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
            return;
        }
        SnapshotMetadata metadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
        deliverSnapshot(PlayGames.getSnapshotsClient(activity).open(metadata));
    }

    private void deliverSnapshot(Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask) {
        openTask.addOnCompleteListener(task -> {
            if (!task.isSuccessful() || task.getResult().isConflict()) {
                Log.e("loadSnapshot open failed: " + task.getException());
                return;
            }
            try {
                // The whole contents are read and decoded as UTF-8; an IOException is logged and
                // nothing reaches the listener.
                String data = new String(task.getResult().getData().getSnapshotContents().readFully(), StandardCharsets.UTF_8);
                Log.d("loadSnapshot: " + data);
                if (channelListener != null) {
                    channelListener.onLoadSnapshot(data);
                }
            } catch (IOException e) {
                Log.e("loadSnapshot read failed: " + e);
            }
        });
    }
}
