/*
 * Runs one of several activity actions, chosen by the kind code given at construction. The
 * argument is the feedback text, group, item or URL that the action works on. Kind 0 sends
 * feedback and posts its result back through runOnUiThread. Kinds 5 to 7 do not act directly: each
 * wraps another ActionRunnable and passes it to accessGuard.guardSection with level 3.
 */
package app.ui;

import java.util.UUID;

import nl.taltaria.MainActivity;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run. Any value not handled by cases 0 to 10, such as the 11 that kind
     * 7 passes on, falls to the default branch, which hides the group.
     */
    public final int kind;
    public final MainActivity activity;
    public final String argument;

    public ActionRunnable(MainActivity activity, String argument, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        String argument = this.argument;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Stabiel crash-id per installatie.
                String id = activity.prefs.getString("crash_id", null);
                // The id is created once and stored under crash_id, so later feedback reuses it.
                // It is the first 12 characters of a random UUID string: 8 hex digits, a hyphen
                // and 3 more hex digits.
                if (id == null) {
                    id = UUID.randomUUID().toString().substring(0, 12);
                    activity.prefs.edit().putString("crash_id", id).apply();
                }
                // status stays 0 when sendFeedback throws, and the 2xx check below treats 0 as
                // failure.
                int status = 0;
                try {
                    status = RemoteServer.sendFeedback(activity, "bug", argument, "", id);
                } catch (Exception ignored) {
                }
                // Integer division keeps only the hundreds digit, so 200 to 299 succeed. For
                // example, 204 / 100 = 2, while 404 / 100 = 4 and 0 / 100 = 0 both fail.
                boolean success = status / 100 == 2;
                // The toast goes through runOnUiThread because this branch runs on the activity
                // executor when DialogChoiceListener starts it.
                activity.runOnUiThread(new ToastRunnable(activity, success, 2));
                break;
            }
            case 1: {
                MenuController owner = activity.menuController;
                String group = argument;
                // Kinds 1 and 4 both push a menu titled with the group's display name. Kind 1 adds
                // the visibility prefix and gives GroupMenuSupplier mode 4, while kind 4 gives
                // mode 3.
                owner.pushMenu("Zichtbaarheid beheren  \u2022  " + owner.activity.organizer.displayGroupName(group), new GroupMenuSupplier(owner, group, 4));
                break;
            }
            case 2: {
                activity.menuController.showChannelReorder(argument);
                break;
            }
            case 3: {
                activity.openGroup(argument);
                break;
            }
            case 4: {
                MenuController owner = activity.menuController;
                String group = argument;
                owner.pushMenu(owner.activity.organizer.displayGroupName(group), new GroupMenuSupplier(owner, group, 3));
                break;
            }
            case 5: {
                // Kinds 5, 6 and 7 repeat kinds 1, 2 and 11 after guardSection with level 3 has
                // passed.
                activity.accessGuard.guardSection(3, new ActionRunnable(activity, argument, 1));
                break;
            }
            case 6: {
                activity.accessGuard.guardSection(3, new ActionRunnable(activity, argument, 2));
                break;
            }
            case 7: {
                activity.accessGuard.guardSection(3, new ActionRunnable(activity, argument, 11));
                break;
            }
            case 8: {
                activity.openItem(argument);
                break;
            }
            // Kind 9 makes the same openItem call as kind 8.
            case 9: {
                activity.openItem(argument);
                break;
            }
            case 10: {
                // Records the argument as a URL together with the current time in milliseconds.
                // INSERT OR REPLACE lets a row that conflicts under the history table's
                // constraints replace the old row instead of failing.
                activity.database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO history(url,ts) VALUES(?,?)", new Object[] {argument, System.currentTimeMillis()});
                break;
            }
            default: {
                // The hidden key is the group name with a g: prefix. The message is shown and the
                // channel list refreshed after the flag is set.
                activity.organizer.setHidden("g:" + argument, true);
                activity.showMessage("Groep is verborgen");
                activity.refreshChannels();
            }
        }
    }
}
