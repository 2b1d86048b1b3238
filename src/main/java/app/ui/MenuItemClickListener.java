/*
 * Item-click handler shared by several lists, where kind decides both how target is cast and what
 * a tap does. Kind 0 handles the main side menu by its mode, 1 opens an action dialog for a
 * recording or reminder, 2 runs a switch item's action, and any other kind opens VOD detail for
 * the tapped adapter item. Position n indexes straight into the owner's backing list, so each list
 * must match its displayed rows one-to-one.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.taltaria.MainActivity;

public final class MenuItemClickListener
        implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public MenuItemClickListener(int kind, Object obj) {
        this.kind = kind; target = obj;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        Object object = target;
        switch (this.kind) {
            default: {
                VodBrowser browser = (VodBrowser) object;
                browser.showDetail(browser.adapter.getItem(n));
                return;
            }
            case 2: {
                MenuController controller = (MenuController) object;
                // Items without an action are ignored; after an action runs the list is refreshed
                // so the row reflects what the action changed.
                Runnable runnable = ((SwitchItem) controller.items.get(n)).action;
                if (runnable != null) {
                    runnable.run();
                    controller.refreshList();
                }
                return;
            }
            case 1: {

                RecordingsScreen screen = (RecordingsScreen) object;
                // Selection 3 shows reminders, stored in extras as string arrays whose element 4
                // becomes the dialog title; the only choice offered is "Verwijder reminder",
                // handled by ChoiceListener code 8.
                if (screen.selected == 3) {
                    String[] reminder = (String[]) screen.extras.get(n);
                    String title = reminder[4];
                    List list = Collections.unmodifiableList(new ArrayList(Arrays.asList(new Object[]{new String[]{"Verwijder reminder"}})));
                    screen.activity.showChoiceDialog(title, list, 0, new ChoiceListener(screen, reminder, 8));
                    return;
                }
                Recording recording = (Recording) screen.items.get(n);
                // The labels and tasks are kept parallel: each label is added together with its
                // RecordingTask, so their indices match.
                ArrayList<String[]> list = new ArrayList<String[]>();
                ArrayList<RecordingTask> actions = new ArrayList<RecordingTask>();
                // States 1 and 2 are playable. State 1 then offers stop (task 3), state 0 cancel
                // (task 4), and any other state delete (task 5); for example, state 2 yields
                // "Afspelen" then "Verwijder opname".
                if (recording.state == 2 || recording.state == 1) {
                    list.add(new String[]{"Afspelen"});
                    actions.add(new RecordingTask(screen, recording, 2));
                }
                int status = recording.state;
                if (status == 1) {
                    list.add(new String[]{"Stop opnames"});
                    actions.add(new RecordingTask(screen, recording, 3));


                } else if (status == 0) {
                    list.add(new String[]{"Annuleer opname"});
                    actions.add(new RecordingTask(screen, recording, 4));
                } else {
                    list.add(new String[]{"Verwijder opname"});
                    actions.add(new RecordingTask(screen, recording, 5));
                }

                screen.activity.showChoiceDialog(recording.title, list, 0, new ValueListener(3, actions));

                return;
            }
            case 0:
                MainActivity host = (MainActivity) object;
                // The pending timeout callback is removed first so it cannot fire while this tap
                // is handled.
                host.handler.removeCallbacks(host.menuTimeout);
                if (host.menuMode == 2) {
                    VodBrowser picker = host.vodBrowser;
                    // Mode 2: categories hold string arrays, and element 0 of the tapped one is
                    // passed on as the category, with flags true and false.
                    picker.selectCategory(((String[]) picker.categories.get(n))[0], true, false);
                } else if (host.menuMode == 3) {
                    RecordingsScreen screen = host.recordingsScreen;
                    MainActivity owner = screen.activity;
                    // Mode 3: position 4 is not a list filter but opens the record dialog for the
                    // current channel with no program; other positions become the selection,
                    // reload the screen and close the menu.
                    if (n == 4) {
                        owner.showRecordDialog(owner.currentChannel, null);
                    } else {
                        screen.selected = n;
                        screen.reload();
                        owner.closeMenu();
                    }
                } else {
                    // Otherwise rows are channel groups: tapping the current group skips
                    // reselecting, but the empty-group message and menu close run either way, and
                    // group 0 gets the favorites hint.
                    if (n != host.groupIndex) {
                        host.selectGroup(n);
                    }
                    if (host.groupChannels.isEmpty()) {
                        host.showMessage(n == 0 ? "Nog geen favorieten: druk Rood of Stop in de gids" : "Groep is leeg");
                    }
                    host.closeMenu();
                }
                return;
        }
    }
}
