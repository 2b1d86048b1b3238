/*
 * Supplies either a settings list or a label for the preferred source, with kind deciding what
 * first and second hold. Kinds 0 and 1 take a MenuController and an int array of minutes or
 * seconds for recording margins and screen timeout. The default kind takes the preferred source
 * URL and the channel's source list.
 */
package app.ui;

import java.util.List;
import java.util.function.Supplier;

public final class RecordingSettingsSupplier implements Supplier {
    public final int kind;
    public final Object first;
    public final Object second;

    public RecordingSettingsSupplier(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0: {
                MenuController owner = (MenuController) first;
                return List.of(
                    new SwitchItem("Opnames folder", new SettingsAction(owner, 8), null),
                    owner.createItem("Start met opnemen voor programma start, min", "rec_pre", (int[]) second, MenuController.toStrings((int[]) second), 0, new MenuAction(owner, 7)),
                    owner.createItem("Stop met opnemen na programma einde, min", "rec_post", (int[]) second, MenuController.toStrings((int[]) second), 0, null));
            }
            case 1: {
                MenuController owner = (MenuController) first;
                return List.of(
                    owner.createSubmenu("Menu", new SettingsAction(owner, 7)),
                    owner.createItem("Scherm time-out, sec", "timeout", (int[]) second, MenuController.toStrings((int[]) second), 5, null));
            }
            default: {
                String current = (String) first;
                // A null preference means no source has been chosen, so the automatic label is
                // returned.
                if (current == null) return "Automatisch (beste gemeten bron)";
                // The number is 1-based, so a URL at index 2 reads "bron 3". A URL no longer in
                // the list has index -1 and reads "bron 0".
                int index = ((List) second).indexOf(current);
                return "Voorkeur: bron " + (index + 1);
            }
        }
    }
}
