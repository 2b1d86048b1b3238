package app.ui;

/** Receives the PIN once it has been entered. */
public interface PinListener { void accept(String pin); }
