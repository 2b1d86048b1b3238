package data;

import app.ui.Channel;
import app.ui.VodItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result of a playlist load (kind 3) or a search (kind 4).
 */
public final class ChannelResult {
    /**
     * Fixed at construction; the lists start empty and are filled afterwards.
     */
    public final int kind;
    public final ArrayList<Channel> channels = new ArrayList<>();
    public final ArrayList<VodItem> vodItems = new ArrayList<>();
    public final ArrayList<String[]> vodCategories = new ArrayList<>();
    public String epgUrl = "";
    public final ArrayList<VodItem> movies = new ArrayList<>();
    public final ArrayList<VodItem> series = new ArrayList<>();
    /** Programmes per channel; the value is a raw List of Program. */
    public final LinkedHashMap<Channel, List> programs = new LinkedHashMap<>();

    public ChannelResult(int kind) {
        this.kind = kind;
    }
}
