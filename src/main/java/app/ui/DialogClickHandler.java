/*
 * Click listener for two MenuController dialogs, chosen by kind. Kind 0 adds the extra channel's
 * URL as a source of the item channel, and any other kind passes trimmed EditText input to a
 * TextCallback; both paths end by refreshing the menu list.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

import nl.taltaria.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final MenuController owner;
    public final Object item;
    public final Object extra;

    public DialogClickHandler(MenuController owner, Object item, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.extra = extra;
    }

    public final void onClick(DialogInterface d, int which) {
        switch (this.kind) {
            case 0:
                MenuController p = this.owner;
                MainActivity activity = p.activity;
                ChannelOrganizer store = activity.organizer;
                Channel channel = (Channel) this.item;
                // Drops the first element of the expanded source list, appends the chosen
                // channel's URL and stores the result; the list needs at least one entry or
                // remove(0) throws. Channels are refreshed before the menu list.
                ArrayList sources = store.expandSources(channel.url);
                sources.remove(0);
                sources.add(((Channel) this.extra).url);
                activity.organizer.setSourceChannels(channel.url, sources);
                activity.showMessage("Bron toegevoegd");
                activity.refreshChannels();
                p.refreshList();
                return;
            default:
                // Here item must be a TextCallback and extra the EditText; whitespace-only input
                // arrives trimmed to nothing.
                String trim = ((EditText) this.extra).getText().toString().trim();
                ((TextCallback) this.item).accept(trim);
                owner.refreshList();
                return;
        }
    }
}
