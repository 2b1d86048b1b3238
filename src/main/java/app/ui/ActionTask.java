/*
 * Runs one of many activity-level UI commands, chosen by the integer action fixed at construction,
 * so a single Runnable class serves menus, EPG, playback, VOD and settings. Each action reads and
 * changes state on the MainActivity it holds. Several actions build rows of String arrays for
 * showChoiceDialog and pass a listener holding a value list built in the same order, so a picked
 * row index maps back to a value. Some actions read the database and hand their results to
 * runOnUiThread.
 */
package app.ui;

import android.os.Build;
import android.util.Rational;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.capture.CallbackTask;
import app.capture.PlatformCalls;
import app.playback.Player;
import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class ActionTask implements Runnable {
    /**
     * Selects the branch that run takes: 0 to 28 have their own cases, and any other value opens
     * the audio offset picker.
     */
    public final int action;
    public final MainActivity activity;

    public ActionTask(MainActivity a, int action) {
        this.action = action;
        this.activity = a;
    }

    public final void run() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                MenuController menu = activity.menuController;
                menu.activity.accessGuard.guardSection(1, new MenuAction(menu, 11));
                return;
            case 1:
                activity.menuController.openSettings();
                return;
            case 2:
                ParentalControl guard = activity.accessGuard;
                List channels = activity.channels;
                // Copies blockedKeys into a list so that row i of the dialog and entry i of the
                // keys list given to ChoiceListener name the same key.
                ArrayList<String> keys = new ArrayList<>(guard.blockedKeys);
                MainActivity owner = guard.activity;
                if (keys.isEmpty()) {
                    owner.showMessage("Geen geblokkeerde kanalen of groepen");
                    return;
                }
                ArrayList rows = new ArrayList();
                for (String key : keys) {
                    // Keys starting with "g:" name groups and show the text after the prefix, so
                    // "g:Sport" shows Sport. Other keys are channel URLs and show the name of the
                    // first channel with that URL, or the raw key when no channel matches.
                    String title = key.startsWith("g:") ? key.substring(2) : key;
                    if (!key.startsWith("g:")) {
                        for (Object item : channels) {
                            Channel channel = (Channel) item;
                            if (channel.url.equals(key)) {
                                title = channel.name;
                                break;
                            }
                        }
                    }
                    rows.add(new String[]{title, key.startsWith("g:") ? "Groep  \u00b7  Deblokkeer groep" : "Kanaal  \u00b7  Deblokkeer kanaal"});
                }
                owner.showChoiceDialog("Beheer blokkering", rows, 0, new ChoiceListener(guard, keys, 7));
                return;
            case 3:
                activity.refreshEpg();
                return;
            case 4:
                activity.setStatus("Geen EPG-bron ingesteld");
                return;
            case 5:
                activity.setStatus("EPG bijwerken\u2026");
                return;
            case 6:
                activity.setStatus("");
                // Clears the status text, evicts all cached programs from the guide and updates
                // its selection; the menu list is redrawn only while its panel is visible.
                GuideView guide = activity.guideView;
                guide.programCache.evictAll();
                guide.updateSelection();
                if (activity.menuController.isPanelVisible()) {
                    activity.menuController.refreshList();
                }
                return;
            case 7:
                activity.refreshInfoBar();
                activity.refreshChannelList();
                return;
            case 8:
                // Acts only for a live channel with no current entry: it seeks within the current
                // item, then prepares and plays again.
                if (activity.currentChannel != null && activity.currentEntry == null) {
                    Player player = activity.player;
                    // -9223372036854775807L: geen vaste positie
                    player.seekTo(player.getCurrentIndex(), -9223372036854775807L);
                    activity.player.prepare();
                    activity.player.play();
                }
                return;
            case 9:
                if (activity.currentChannel != null) {
                    // Unlike action 8, this does not seek and runs whenever a channel is set.
                    activity.player.prepare();
                    activity.player.play();
                }
                return;
            case 10:
                // Deletes every row of the prog table, zeroes epg_time and sets the status text;
                // apply writes the preferences asynchronously. The redraw goes through
                // runOnUiThread so the guide view is touched on the UI thread.
                activity.database.getWritableDatabase().delete("prog", null, null);
                activity.prefs.edit().putLong("epg_time", 0).putString("epg_status", "EPG gewist").apply();
                GuideView guideView = activity.guideView;
                activity.runOnUiThread(new GuideRedrawTask(guideView, 1));
                return;
            case 11:
                // Reads channels and favourite URLs from the database and hands both to a
                // CallbackTask of kind 7 on the UI thread.
                ArrayList loaded = activity.database.getChannels();
                HashSet markedIds = activity.database.getFavUrls();
                activity.runOnUiThread(new CallbackTask(activity, loaded, markedIds, 7));
                return;
            case 12:
                PendingEntry entry = activity.currentEntry;
                // The channel comes from the current entry before hideOverlays runs; with no entry
                // or no channel, the start screen opens instead.
                Channel current = entry != null ? entry.channel : null;
                activity.hideOverlays();
                if (current != null) {
                    activity.playChannel(current, true);
                } else {
                    activity.showStartScreen();
                }
                return;
            case 13:
                ArrayList modes = new ArrayList();
                // Each aspect mode becomes a one-column row, and the stored aspect index (0 when
                // unset) is preselected.
                for (String str : MainActivity.aspectModes) {
                    modes.add(new String[]{str});
                }
                activity.showChoiceDialog("Weergave modus", modes, activity.prefs.getInt("aspect", 0), new ValueListener(19, activity));
                return;
            case 14:
                // Row i shows min[i]: 0 reads Uit with no subtitle, others read like "45 min". The
                // same array goes to ChoiceListener to map the picked row back to minutes, and row
                // 0 is always preselected.
                int[] min = {0, 15, 30, 45, 60, 90, 120};
                ArrayList timerRows = new ArrayList();
                for (int minutes : min) {
                    timerRows.add(new String[]{minutes == 0 ? "Uit" : minutes + " min", minutes == 0 ? null : "Daarna stopt TVZ met afspelen en sluit af"});
                }
                activity.showChoiceDialog("Sleep timer", timerRows, 0, new ChoiceListener(activity, min, 5));
                return;
            case 15:
                activity.showChannelInfo(activity.currentChannel);
                return;
            case 16:
                activity.menuController.showChannelMenu(activity.currentChannel);
                return;
            case 17:
                activity.toggleFavorite(activity.currentChannel);
                return;
            case 18:
                activity.showSearch();
                return;
            case 19:
                activity.hideOverlays();
                // Actions 19 to 21 close overlays first; 19 and 21 both use category m, with 21
                // passing @list, and 20 uses s.
                activity.vodBrowser.setCategory("m", null);
                return;
            case 20:
                activity.hideOverlays();
                activity.vodBrowser.setCategory("s", null);
                return;
            case 21:
                activity.hideOverlays();
                activity.vodBrowser.setCategory("m", "@list");
                return;
            case 22:
                activity.showSettings();
                return;
            case 23:
                activity.finish();
                return;
            case 24:
                activity.showGuide(true);
                return;
            case 25:
                activity.showRecordDialog(activity.currentChannel, null);
                return;
            case 26:
                // Picture-in-picture needs API level 26 (Android O); older devices only get a
                // message. The window is requested at a fixed 16:9 ratio.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    activity.showMessage("Beeld-in-beeld vraagt Android 8 of nieuwer");
                    return;
                }
                PlatformCalls.enterPip(activity, PlatformCalls.createPipParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
                return;
            case 27:
                activity.setPanelMode(2);
                return;
            case 28:
                activity.setPanelMode(1);
                return;
            default:
                // Any action not matched above lands here, and the picker is refused while the
                // passthrough preference is on.
                if (activity.prefs.getBoolean("passthrough", false)) {
                    activity.showMessage("Audio offset werkt niet met Audio doorvoer");
                    return;
                }
                ArrayList offsetRows = new ArrayList();
                ArrayList vals = new ArrayList();
                // Builds 41 offsets from -1000 to +1000 ms in 50 ms steps, with vals and
                // offsetRows sharing indexes; positive values get a leading plus sign.
                for (int i = -1000; i <= 1000; i += 50) {
                    vals.add(Integer.valueOf(i));
                    offsetRows.add(new String[]{(i > 0 ? "+" : "") + i + " ms", i == 0 ? "Geen verschuiving" : i > 0 ? "Geluid later dan beeld" : "Geluid eerder dan beeld"});
                }
                // The current delayMs picks the row, so 100 ms sits at index (100+1000)/50 = 22. A
                // value off the 50 ms grid gives indexOf -1, which is clamped to row 0 (-1000 ms).
                activity.showChoiceDialog("Audio offset", offsetRows, Math.max(0, vals.indexOf(Integer.valueOf(AudioDelaySink.delayMs))), new SelectionListener(activity, vals, 0));
                return;
        }
    }
}
