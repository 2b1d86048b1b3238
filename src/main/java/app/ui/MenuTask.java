package app.ui;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Menu row actions: kind 11 opens the "choose action" dialog for one remote key of a key map,
 * kind 12 opens a nested level.
 */
public final class MenuTask implements Runnable {
    public final MenuController menu;
    public final Object a;
    public final Object b;
    public final int kind;

    public MenuTask(MenuController menu, Object a, Object b, int kind) {
        this.menu = menu;
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                // a is the key map ("g" or other), b the key row {keyName, label, defaultAction}.
                String source = (String) a;
                String[] keyRow = (String[]) b;
                // Only the "g" map uses the primary labels, matching PrefChoiceSupplier.
                String[][] actions = source.equals("g") ? TvzUtils.primaryActionLabels : TvzUtils.secondaryActionLabels;
                // Each actions row is {action, label}: column 0 is matched against the stored
                // action, column 1 is shown.
                String current = TvzUtils.getStoredKeyAction(menu.prefs, source, keyRow[0]);
                ArrayList<String[]> rows = new ArrayList<>();
                // When the stored action matches no row, the dialog preselects the first one.
                int selected = 0;
                for (int i = 0; i < actions.length; i++) {
                    rows.add(new String[] { actions[i][1] });
                    // With duplicate action ids the last match is selected.
                    if (actions[i][0].equals(current)) selected = i;
                }
                menu.activity.showChoiceDialog(keyRow[1], rows, selected, new PinCallback(menu, source, keyRow, actions));
                break;
            }
            default:
                menu.pushLevel(new Level((String) a, (Supplier) b));
                break;
        }
    }
}
