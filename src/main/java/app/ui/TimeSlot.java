package app.ui;

/** Holder created per key through {@code SwitchFunction(4)}. */
public final class TimeSlot {
}
