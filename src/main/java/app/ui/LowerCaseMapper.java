/*
 * Maps a group key to its shown name, lower-cased with Locale.ROOT so the result does not change
 * with the device language.
 */
package app.ui;

import java.util.Locale;

public final class LowerCaseMapper implements java.util.function.Function {
    public final ChannelOrganizer owner;
    public LowerCaseMapper(ChannelOrganizer owner) { this.owner = owner; }
    @Override public Object apply(Object group) { return owner.displayGroupName((String) group).toLowerCase(Locale.ROOT); }
}
