/*
 * Builds the rows of a settings menu level on each get call: six submenus in fixed order, each
 * backed by a SettingsAction code or by a supplier that receives the reminder or recording arrays.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

public final class SettingsItemsSupplier implements Supplier {

    public final MenuController builder;
    public final int[] reminderIds;
    public final int[] reminderTimes;
    public final int[] recordIds;

    public SettingsItemsSupplier(MenuController builder, int[] reminderIds, int[] reminderTimes, int[] recordIds) {
        this.builder = builder;
        this.reminderIds = reminderIds;
        this.reminderTimes = reminderTimes;
        this.recordIds = recordIds;
    }

    @Override
    public final Object get() {
        MenuController menuController = builder;
        menuController.getClass();
        // The number passed to SettingsAction picks which action runs; reminders take both
        // reminder arrays, while recording takes only the record ids.
        Object[] entries = {
                menuController.createSubmenu("Zoeken", new SettingsAction(menuController, 13)), // search
                menuController.createSubmenu("Reminders", new ChannelSettingsSupplier(menuController, reminderIds, reminderTimes, 0)), // reminders
                menuController.createSubmenu("Opname", new RecordingSettingsSupplier(menuController, recordIds, 0)), // recording
                menuController.createSubmenu("Telefoon", new SettingsAction(menuController, 14)), // phone
                menuController.createSubmenu("Streamkwaliteit", new SettingsAction(menuController, 2)), // quality
                menuController.createSubmenu("VOD", new SettingsAction(menuController, 3))
        };
        ArrayList list = new ArrayList<>(6);
        // The count 6 matches the entries array; adding a submenu means raising it too, or the new
        // row is dropped.
        for (int i = 0; i < 6; i++) {
            Object entry = entries[i];
            Objects.requireNonNull(entry);
            list.add(entry);
        }
        // The returned list is read-only, so callers cannot add or remove rows.
        return Collections.unmodifiableList(list);
    }
}
