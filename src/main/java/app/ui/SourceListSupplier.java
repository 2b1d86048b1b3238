/*
 * Builds source and stream-quality content for one Channel, with kind choosing the result. Kind 0
 * gives the health summary of the first expanded source. Kind 1 lists measured statistics per
 * source. Kind 2 lists the sources with a preference row and actions to pick or add one. The
 * default gives Aan or Uit from the hidden state. Kinds 1 and 2 read the same two stores:
 * organizer.expandSources for the URLs and healthStore for their health.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import nl.taltaria.MainActivity;

public final class SourceListSupplier implements Supplier {
    public final int kind;
    public final MenuController owner;
    public final Channel channel;

    public SourceListSupplier(MenuController owner, Channel channel, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channel = channel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = owner.activity;
                // get(0) requires at least one expanded source; an empty list throws
                // IndexOutOfBoundsException.
                return activity.healthStore.healthFor((String) activity.organizer.expandSources(channel.id).get(0)).summary();
            }
            case 1: {
                MenuController owner = this.owner;
                ArrayList items = new ArrayList();
                MainActivity activity = owner.activity;
                Channel target = channel;
                List options = activity.organizer.expandSources(target.id);
                for (int i = 0; i < options.size(); ++i) {
                    String sourceUrl = (String) options.get(i);
                    // Per-source headers appear only when there are several sources. With one
                    // source, the stat rows follow without a header.
                    if (options.size() > 1) items.add(MenuController.add("Bron " + (i + 1) + owner.describeSource(target, sourceUrl)));
                    for (String[] option : (ArrayList<String[]>) StreamHealthStore.statRows(activity.healthStore.healthFor(sourceUrl)
                        )) {
                        // Each stat row gets its label from its first element, and its subtitle
                        // comes from StringSupplier given the row and 2.
                        items.add(new SwitchItem(option[0], new StringSupplier(option, 2), null));
                    }
                }
                items.add(MenuController.add("Hoe het werkt"));
                items.add(new SwitchItem("Berekening", new UiTextSupplier(7), null));
                // With a single source, an entry leading to ChannelMenuAction kind 5 is added for
                // adding more sources.
                if (options.size() == 1)
                    items.add(new SwitchItem("Bronnen", new UiTextSupplier(8), new ChannelMenuAction(owner, target, 5)));
                return items;
            }
            case 2: {
                MenuController owner = this.owner;
                ArrayList items = new ArrayList();
                MainActivity activity = owner.activity;
                Channel target = channel;
                List options = activity.organizer.expandSources(target.id);
                // The stored preference for this channel id in srcpref, or null when none is set.
                // RecordingSettingsSupplier kind 2 turns it into the row text.
                String current = (String) activity.organizer.mapFor("srcpref").get(target.id);
                items.add(new SwitchItem("Bron kiezen", new RecordingSettingsSupplier(current, options, 2), new ChannelMenuAction(owner, target, 7)));
                items.add(MenuController.add("Bronnen"));
                for (int i = 0; i < options.size(); ++i) {
                    String sourceUrl = (String) options.get(i);
                    StreamHealth health = activity.healthStore.healthFor(sourceUrl);
                    // uptimeRatio is computed here once per build and passed with the health to
                    // QualityTextSupplier. SourcePickAction receives both the URL and its index.
                    items.add(new SwitchItem("Bron " + (i + 1) + owner.describeSource(target, sourceUrl), new QualityTextSupplier(health, health.uptimeRatio()), new SourcePickAction(owner, target, sourceUrl, i, 1)));
                }
                items.add(new SwitchItem("Bron toevoegen\u2026", new UiTextSupplier(10), new ChannelMenuAction(owner, target, 8)));
                items.add(new SwitchItem("Streamkwaliteit", null, new ChannelMenuAction(owner, target, 9)));
                return items;
            }
            default: {
                // A hidden channel reads Uit and a visible one Aan.
                return owner.activity.organizer.isHidden(channel.id) ? "Uit" : "Aan";
            }
        }
    }
}
