package app.ui;

public final class ChannelNameSupplier implements java.util.function.Supplier {
    public final int kind; public final Channel owner;
    /**
     * The channel is read on every get, so later renames show without a new supplier.
     */
    public ChannelNameSupplier(int kind, Channel c) { this.kind = kind; this.owner = c; }
    @Override
    public Object get() {
        // kind 0 gives the playlist's own channel name; any other kind the shown (renamed) name.
        return kind == 0 ? owner.name : owner.displayName;
    }
}
