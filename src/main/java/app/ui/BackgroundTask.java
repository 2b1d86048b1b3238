/*
 * Runs one of several deferred jobs, chosen by kind, against the object in target, using payload
 * and flag as that kind's arguments. Kinds 0, 2, 3 and 4 are short switches: block toggles passed
 * to the activity's access guard, writes to the blocked table, and the parental-control mode. Kind
 * 1 reloads playlists into the database and then hands the merged channel list to the UI thread.
 * Any other kind reports an update check, either as a dialog offering the new release or as a
 * status message.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import app.ui.UpdateState;
import data.ChannelResult;
import app.work.DownloadRunnable;

import nl.taltaria.MainActivity;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch in run(): 0 group block toggle, 1 playlist refresh, 2 blocked-table
     * write, 3 parental-control switch, 4 channel block toggle, and any other value the update
     * check.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * The meaning depends on kind. It is passed inverted to onBlockToggled for kinds 0 and 4,
     * picks insert or delete for 2, and is the stored pc_on value for 3. For 1 it switches the
     * guide refresh, and for the update check it decides whether a result message is shown.
     */
    public final boolean flag;

    public BackgroundTask(Object target, Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Builds a kind 3 task: the mode is saved as pc_on, then rebuild runs in the same run() call.
     */
    public BackgroundTask(ParentalControl target, boolean pcMode, Runnable rebuild) {
        this.kind = 3;
        this.target = target;
        this.flag = pcMode;
        this.payload = rebuild;
    }

    /**
     * Builds a kind 1 task with flag true, so the guide is refreshed after reloading; a null
     * playlistId refreshes every enabled playlist.
     */
    public BackgroundTask(MainActivity target, Long playlistId) {
        this.kind = 1;
        this.target = target;
        this.payload = playlistId;
        this.flag = true;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((MainActivity) target).accessGuard.onBlockToggled(3, "g:" + ((String) payload), !flag);
                break;
            case 1: {
                // Ververst de ingeschakelde afspeellijsten, of alleen de gevraagde.
                StringBuilder errors = new StringBuilder();
                MainActivity a = (MainActivity) target;
                // Read once before the loop; only the playlist whose id matches it gets its VOD
                // data replaced.
                Playlist activePlaylist = a.database.getPreferredPlaylist();
                for (Playlist account : a.database.getPlaylists()) {
                    // Uitgeschakelde afspeellijsten overslaan.
                    if (!account.enabled) continue;
                    // With a playlist id in payload, every other playlist is skipped; with null,
                    // all enabled ones load.
                    if (payload != null && account.id != (Long) payload) continue;
                    // The playlist's stored user agent, empty when none is saved, is set before
                    // loading and cleared once after the loop.
                    PlaylistUtils.userAgent.set(a.prefs.getString("ua:" + account.id, ""));
                    try {
                        ChannelResult result;
                        if (account.isXtream()) {
                            result = PlaylistUtils.loadXtreamPlaylist(account.url, account.username, account.password);
                        } else {
                            result = PlaylistUtils.loadM3uPlaylist(account.url);
                        }
                        // An empty result becomes an error, so the stored channels of that
                        // playlist are kept and its name goes into the error text instead.
                        if (result.channels.isEmpty()) throw new IOException("geen kanalen gevonden");
                        a.database.replaceChannels(account.id, result.channels);
                        // Bij de actieve afspeellijst ook de VOD-gegevens vervangen en de VOD-lijsten laten verlopen.
                        if (activePlaylist != null && activePlaylist.id == account.id) {
                            if (!result.vodItems.isEmpty()) {
                                a.database.replaceVod("m", result.vodCategories, result.vodItems);
                            }
                            // Removing both timestamps makes VodBrowser.setCategory treat the
                            // movie and series lists as expired, since a missing time reads as 0,
                            // so they are downloaded again when next opened.
                            a.prefs.edit().remove("vod_time_m").remove("vod_time_s").apply();
                        }
                        // An EPG address that is already set is kept; only an empty one takes the
                        // value from the result.
                        if (account.epgUrl.isEmpty()) account.epgUrl = result.epgUrl;
                        account.time = System.currentTimeMillis();
                        account.count = result.channels.size();
                        a.database.savePlaylist(account);
                    } catch (Exception e) {
                        if (errors.length() != 0) errors.append(", ");
                        // Errors accumulate as name and message pairs joined by commas, e.g. "A:
                        // timeout, B: geen kanalen gevonden".
                        errors.append(account.name).append(": ").append(e.getMessage());
                    }
                }
                PlaylistUtils.userAgent.remove();
                // Channels and favourites are reread after all writes, so the UI gets the combined
                // state of every playlist, not only the refreshed ones.
                ArrayList<Channel> channels = a.database.getChannels();
                HashSet<String> favorites = a.database.getFavUrls();
                String errorText = errors.toString();
                // The list update is posted to the main thread; the guide refresh below needs at
                // least one channel.
                a.runOnUiThread(new DownloadRunnable(a, channels, favorites, errorText, 2));
                if (flag && !channels.isEmpty()) {
                    a.refreshGuide(channels);
                }
                break;
            }
            case 2: {
                SQLiteOpenHelper db = ((ParentalControl) target).activity.database;
                String key = (String) payload;
                // INSERT OR IGNORE makes a repeated block a no-op; deleting a key that is not
                // present changes nothing.
                if (flag) db.getWritableDatabase().execSQL("INSERT OR IGNORE INTO blocked(key) VALUES(?)", new Object[]{key});
                else db.getWritableDatabase().execSQL("DELETE FROM blocked WHERE key=?", new Object[]{key});
                break;
            }
            case 3:
                ((ParentalControl) target).prefs.edit().putBoolean("pc_on", flag).apply();
                ((Runnable) payload).run();
                break;
            case 4:
                ((MenuController) target).activity.accessGuard.onBlockToggled(2, ((Channel) payload).id, !flag);
                break;
            default: {
                final UpdateState context = (UpdateState) target;
                final MainActivity main = (MainActivity) context.activity;
                final UpdateInfo release = (UpdateInfo) payload;
                if (release != null) {
                    // If the installed version can't be read, current stays at Integer.MAX_VALUE
                    // and no release counts as newer.
                    int current = Integer.MAX_VALUE;
                    try {
                        current = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
                    } catch (Exception ignored) {
                    }
                    // A dialog appears only when the release is newer and the device SDK reaches
                    // its minSdk; e.g. versionCode 42 against installed 40 with minSdk 26 on SDK
                    // 24 skips the dialog.
                    if (release.versionCode > current && Build.VERSION.SDK_INT >= release.minSdk) {
                        new AlertDialog.Builder(main)
                                .setTitle("TVZ " + release.versionName + " is beschikbaar")
                                .setMessage((release.releaseNotes.isEmpty() ? "Er is een nieuwe versie van TVZ." : release.releaseNotes)
                                        + "\n\nJe instellingen en afspeellijsten blijven bewaard. "
                                        + "TVZ sluit tijdens het bijwerken; open het daarna opnieuw.")
                                .setPositiveButton("Nu bijwerken", new DialogChoiceListener(context, release, 5))
                                .setNegativeButton("Later", null)
                                .show();
                        // Returning skips the status message, so the dialog is the only feedback.
                        return;
                    }
                }
                // Without flag, a run that shows no dialog gives no feedback at all.
                if (flag) {
                    String message;
                    if (release == null) {
                        message = "Kan niet controleren op updates: geen verbinding met de TVZ-site";
                    } else {
                        int current = Integer.MAX_VALUE;
                        try {
                            current = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
                        } catch (Exception ignored) {
                        }
                        // A newer release at this point means only the SDK check failed; with the
                        // numbers above the message says a newer Android version is needed.
                        message = release.versionCode > current
                                ? "TVZ " + release.versionName + " vraagt een nieuwere Android-versie"
                                : "Je hebt de nieuwste versie van TVZ";
                    }
                    main.showMessage(message);
                }
                break;
            }
        }
    }
}
