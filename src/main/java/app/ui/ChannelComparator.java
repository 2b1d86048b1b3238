package app.ui;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders the channels found by a search: recently watched channels first, the most recent on top.
 * Channels that were not watched keep their order after them.
 */
public final class ChannelComparator implements Comparator {
    public final int kind;
    public final SearchController owner;
    /** Channel urls from the watch history, most recent first. */
    public final ArrayList<String> recent;

    public ChannelComparator(int kind, SearchController owner) {
        this.kind = kind;
        this.owner = owner;
        // Read once, so sorting does not query the database for every comparison.
        this.recent = owner.activity.database.getHistoryUrls(100);
    }

    /**
     * Unwatched channels all get MAX_VALUE, so a stable sort keeps their order; history [b, a]
     * yields b, a, then the rest.
     */
    public final int rank(Channel channel) {
        int index = recent.indexOf(channel.url);
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Integer.compare avoids the overflow a subtraction would hit with MAX_VALUE.
        return Integer.compare(rank((Channel) a), rank((Channel) b));
    }
}
