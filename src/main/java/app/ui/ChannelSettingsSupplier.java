/*
 * Builds menu content on request for a MenuController. Kind 0 returns a fixed list of four
 * reminder settings, and any other kind returns the option list for the Channel passed as value.
 * What value and serializable hold depends on kind. For kind 0 they are the int arrays of reminder
 * minutes and popup seconds. Otherwise they are the Channel and a group name that is checked
 * against the own map. Per-channel preference keys are built by putting a prefix such as adec:,
 * vdec:, ext: or shift: before the channel id.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import nl.taltaria.MainActivity;

public final class ChannelSettingsSupplier implements Supplier {
    public final int kind;
    public final MenuController owner;
    public final Object value;
    public final Serializable serializable;

    public ChannelSettingsSupplier(MenuController owner, Object value, Serializable serializable, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.serializable = serializable;
    }

    @Override
    public final Object get() {
        Serializable serializable = this.serializable;
        Object value = this.value;
        switch (this.kind) {
            case 0: {
                MenuController owner = this.owner;
                // List.of returns an immutable list. Each int array supplies both the selectable
                // values and, through toStrings, their labels.
                return List.of(
                    owner.createItem("Remind voor programma start, min", "rem_before", (int[]) value, MenuController.toStrings((int[]) value), 5, null),
                    owner.createItem("Popup timeout, sec", "rem_timeout", (int[]) serializable, MenuController.toStrings((int[]) serializable), 10, null),
                    owner.createItem("Standaard actie", "rem_action", new int[]{0, 1}, new String[]{"Bekijk", "Sluiten"}, 0, null),
                    new SwitchItem("Ontwaak uit slaap modus", new UiTextSupplier(4), null));
            }
            default: {
                MenuController owner = this.owner;
                ArrayList items = new ArrayList();
                // In the default branch, value must be a Channel and serializable a String, or the
                // casts throw ClassCastException.
                Channel target = ((Channel) value);
                items.add(new SwitchItem("Kanaal naam", new ChannelNameSupplier(1, target), new ChannelMenuAction(owner, target, 1)));
                items.add(new SwitchItem("Herstel kanaal naam", new ChannelNameSupplier(0, target), new ChannelMenuAction(owner, target, 2)));
                String decoderKey = "adec:" + target.id;
                MainActivity activity = owner.activity;
                // Both decoder entries offer -1, 0 and 1, labelled by sourceOptions, with -1 as
                // the fifth argument. Each also hands a MainActivityTask of kind 21 to createItem.
                items.add(owner.createItem("Audio decoder", decoderKey, new int[] { -1, 0, 1 }, MenuController.sourceOptions, -1, new MainActivityTask(activity, 21)));
                items.add(owner.createItem("Video decoder", "vdec:" + target.id, new int[] { -1, 0, 1 }, MenuController.sourceOptions, -1, new MainActivityTask(activity, 21)));
                String externalPlayerKey = "ext:" + target.id;
                items.add(owner.createToggle("Gebruik externe speler", externalPlayerKey, false, null));
                String timeShiftKey = "shift:" + target.id;
                items.add(new SwitchItem("EPG tijdsverschuiving, h: min", new PrefValueSupplier(owner, timeShiftKey, true, 0), new TimeShiftTask(owner, true, timeShiftKey)));
                // The block or unblock label is decided from blockedKeys when this list is built.
                // BackgroundTask receives that state so it knows which way to switch.
                boolean isLocked = activity.accessGuard.blockedKeys.contains(target.id);
                items.add(new SwitchItem(isLocked ? "Deblokkeer kanaal" : "Blokkeer kanaal", null, new BackgroundTask(owner, target, isLocked, 4)));
                items.add(new SwitchItem("Verberg kanaal", null, new ChannelMenuAction(owner, target, 3)));
                // The count is the size of the channel's expanded source list, shown through
                // SourceSummary.
                int sourceCount = activity.organizer.expandSources(target.id).size();
                items.add(new SwitchItem("Bronnen", new SourceSummary(sourceCount), new ChannelMenuAction(owner, target, 4)));
                items.add(new SwitchItem("Streamkwaliteit", new SourceListSupplier(owner, target, 0), new ChannelMenuAction(owner, target, 0)));
                Map ownChannels = activity.organizer.mapFor("own");
                String groupName = (String) serializable;
                // The remove entry is added only when the group name is a key of the own map, so
                // other groups get no removal row.
                if (ownChannels.containsKey(groupName)) {
                    items.add(new SwitchItem("Verwijder uit " + activity.organizer.displayGroupName(groupName), null, new SourceAction(owner, groupName, target)));
                }
                return items;
            }
        }
    }
}
