/*
 * Plain mutable holder of a row's texts, group, logo, index and rank.
 */
package app.ui;

public final class ChannelItem {
    public String title;
    public String subtitle;
    public String group;
    public String logo;
    public int index;
    public int rank;
}
