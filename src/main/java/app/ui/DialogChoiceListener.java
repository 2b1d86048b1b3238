/*
 * Handles a button press in several dialogs. The kind code decides what target and payload are and
 * which action follows. The branches queue a feedback ActionRunnable, add or match a playlist,
 * store an issued full key, delete a playlist or a custom group, or start an update download.
 * Database and map changes happen directly in onClick. Feedback is handed to the activity executor
 * and the download to a new thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.UpdateState;
import nl.taltaria.MainActivity;
import app.work.DownloadRunnable;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DialogChoiceListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                // The text payload goes to ActionRunnable kind 0, which sends it as a bug report
                // on the activity executor.
                activity.executor.execute(new ActionRunnable(activity, (String) this.payload, 0));
                break;
            }
            case 1: {
                MainActivity activity = ((RemoteServer) this.target).activity;
                Iterator iterator = activity.database.getPlaylists().iterator();
                // Scans every stored playlist. A match on both url and username copies that
                // playlist's id into the payload and the scan continues, so with several matches
                // the last one's id is kept. The payload is saved once the iterator runs out.
                do {
                    if (!iterator.hasNext()) {
                        activity.database.savePlaylist((Playlist) this.payload);
                        activity.showMessage("Afspeellijst toegevoegd");
                        activity.refreshPlaylist(null);
                        break;
                    }
                    Playlist playlist = (Playlist) iterator.next();
                    if (!playlist.url.equals(((Playlist) this.payload).url) || !playlist.username.equals(((Playlist) this.payload).username)) continue;
                    ((Playlist) this.payload).id = playlist.id;
                } while (true);
                break;
            }
            case 2: {
                RemoteServer server = (RemoteServer) this.target;
                ((OperationState) this.payload).message = server.issueKey("full");
                server.activity.showMessage("Telefoon is gekoppeld");
                break;
            }
            case 3: {
                MenuController owner = (MenuController) this.target;
                MainActivity activity = owner.activity;
                long playlistId = ((Playlist) this.payload).id;
                // The playlist's channel rows are deleted before the playlist row itself, both by
                // its id.
                SQLiteOpenHelper database = activity.database; database.getWritableDatabase().execSQL("DELETE FROM channel WHERE pl=?", new Object[] { playlistId }); database.getWritableDatabase().execSQL("DELETE FROM playlist WHERE id=?", new Object[] { playlistId });
                owner.popLevel();
                // After the menu level is popped, ActionTask kind 11 is queued on the executor.
                ActionTask task = new ActionTask(activity, 11);
                activity.executor.execute(task);
                break;
            }
            case 4: {
                MenuController owner = (MenuController) this.target;
                MainActivity activity = owner.activity;
                ChannelOrganizer organizer = activity.organizer;
                String group = (String) this.payload;
                // The keys are copied into a new list first, so the loop does not walk the map
                // from mapFor while storeValue sets each entry to null.
                for (String key: new ArrayList<String>(organizer.mapFor("own:" + group).keySet())) organizer.storeValue("own:" + group, key, null);
                // Once the group's entries are cleared, the group's own entry is set to null.
                organizer.storeValue("own", group, null);
                owner.popLevel();
                activity.refreshChannels();
                break;
            }
            default: {
                UpdateState updateState = (UpdateState) this.target;
                // The started flag turns a repeated click into a no-op, so each UpdateState starts
                // at most one download thread and one progress dialog.
                if (updateState.started) break;
                updateState.started = true;
                MainActivity activity = (MainActivity) updateState.activity;
                ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                // Converts 24 dp to pixels. For example, a density of 2.0 gives 48 px on the sides
                // and 24 px on the top and bottom.
                int pad = (int) (24.0F * activity.getResources().getDisplayMetrics().density);
                progressBar.setPadding(pad, pad / 2, pad, pad / 2);
                // The dialog cannot be cancelled. It and the progress bar are handed to
                // DownloadRunnable, which runs on a thread named update.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("TVZ " + ((UpdateInfo) this.payload).versionName + " downloaden").setView(progressBar).setCancelable(false).show();
                new Thread(new DownloadRunnable(updateState, (UpdateInfo) this.payload, progressBar, alertDialog, 3), "update").start();
                break;
            }
        }
    }
}
