/*
 * Runs one background job chosen by kind, reading its three untyped arguments in the way that kind
 * expects. Kind 1 writes or deletes a kv row for a ChannelOrganizer. Kind 2 hands refreshed
 * channels and favourites to the activity. Kind 3 downloads an update, checks it and starts a
 * package installer session whose result reaches InstallReceiver. Any other kind fetches VOD
 * details and posts them back through the browser's main handler.
 */
package app.work;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.ProgressBar;

import app.ui.Channel;
import app.ui.ChannelOrganizer;
import app.ui.DetailsCallback;
import app.ui.PlaylistUtils;
import app.ui.TvDatabase;
import app.ui.UpdateInfo;
import app.ui.UpdateState;
import app.ui.VodBrowser;
import app.ui.VodDetails;
import app.ui.VodItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import nl.taltaria.MainActivity;

/**
 * Background jobs with three arguments, selected by kind: 1 stores one kv row, 2 installs a
 * refreshed channel list on the UI thread, 3 downloads and installs an update, 4 loads VOD details.
 */
public final class DownloadRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Per kind: 1 takes kv kind, key and value; 2 takes channels, favourite URLs and error text; 3
     * takes UpdateInfo, ProgressBar and AlertDialog; the details job reads second as VodItem and
     * third as DetailsCallback.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DownloadRunnable(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // Mirrors one ChannelOrganizer map change into the kv table; null deletes the key.
                ChannelOrganizer organizer = (ChannelOrganizer) target;
                SQLiteDatabase db = ((TvDatabase) organizer.database).getWritableDatabase();
                if (third == null) db.execSQL("DELETE FROM kv WHERE kind=? AND key=?", new Object[]{first, second});
                else db.execSQL("INSERT OR REPLACE INTO kv(kind,key,val) VALUES(?,?,?)", new Object[]{first, second, third});
                return;
            }
            case 2: {
                // After refreshing the playlists: the new channels and favourite URLs, then the errors.
                MainActivity activity = (MainActivity) target;
                activity.rebuildChannelState((ArrayList<Channel>) first, (HashSet<String>) second);
                String errors = (String) third;
                // An empty error text leaves the rebuilt state without any message.
                if (!errors.isEmpty()) activity.showMessage("Bijwerken mislukt: " + errors);
                return;
            }
            case 3:
                downloadUpdate();
                return;
            default: {
                // Loads the details on the browser's worker and hands them to the callback on the
                // main thread; a failure gives empty details.
                VodBrowser browser = (VodBrowser) target;
                DetailsCallback callback = (DetailsCallback) third;
                VodDetails details;
                try {
                    details = browser.fetchDetails((VodItem) second);
                } catch (Exception error) {
                    details = new VodDetails();
                }
                // A separate final copy is needed because details is assigned in both the try and
                // the catch, and a lambda may only capture an effectively final variable.
                VodDetails result = details;
                browser.mainHandler.post(() -> callback.onDetails(result));
            }
        }
    }

    /**
     * Downloads the update file into the cache folder, checks its SHA-256 checksum and hands it to
     * the package installer. Any failure closes the dialog, tells the user and allows a new try.
     */
    public final void downloadUpdate() {
        UpdateState state = (UpdateState) target;
        UpdateInfo info = (UpdateInfo) first;
        ProgressBar progressBar = (ProgressBar) second;
        AlertDialog dialog = (AlertDialog) third;
        MainActivity activity = state.activity;
        // Posted because this runs off the UI thread; the copy loop reports no progress, so the
        // bar stays indeterminate.
        progressBar.post(() -> progressBar.setIndeterminate(true));
        try {
            // A fixed name in the cache folder, so each download overwrites the previous file.
            File file = new File(activity.getCacheDir(), "update.apk");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = PlaylistUtils.openFollowingRedirects(info.downloadUrl);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                int n;
                // The digest is fed the same bytes that are written, so the hash covers the file
                // without reading it again.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lower-case hex digits, for example -1 gives "ff", so 32 digest
            // bytes give 64 characters.
            for (byte x : digest.digest()) hex.append(String.format(Locale.ROOT, "%02x", x));
            // An empty checksum skips the check, and the comparison ignores case.
            if (!info.checksum.isEmpty() && !info.checksum.equalsIgnoreCase(hex.toString()))
                throw new IOException("controlegetal klopt niet");
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = session.openWrite("tvz.apk", 0, file.length())) {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    // Flushes the written data to the session before the stream closes and the
                    // session is committed.
                    session.fsync(out);
                }
                String action = activity.getPackageName() + ".UPDATE_STATUS";
                InstallReceiver receiver = new InstallReceiver(state);
                // From API 33 the receiver is registered with the not-exported flag.
                if (Build.VERSION.SDK_INT >= 33)
                    activity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                else activity.registerReceiver(receiver, new IntentFilter(action));
                // Using the session id as request code gives each session its own PendingIntent;
                // FLAG_MUTABLE is needed on API 31+ so the installer can add its status extras.
                PendingIntent status = PendingIntent.getBroadcast(activity, sessionId,
                        new Intent(action).setPackage(activity.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
                // The outcome, including any request for user confirmation, arrives later as a
                // broadcast to InstallReceiver.
                session.commit(status.getIntentSender());
            }
            // started stays true here, so a second download is refused; InstallReceiver clears it
            // if the install fails.
            activity.runOnUiThread(dialog::dismiss);
        } catch (Exception error) {
            String message = "Bijwerken mislukt: " + error.getMessage();
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                activity.showMessage(message);
                // Cleared on the UI thread after the dialog closes, so a new try can start only
                // then.
                state.started = false;
            });
        }
    }
}
