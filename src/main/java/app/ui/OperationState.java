/*
 * Holds an operation's cancel flag and status message, valid 180 seconds.
 */
package app.ui;

public final class OperationState {

    public final long expiresAt = System.currentTimeMillis() + 180 * 1000L;
    public volatile boolean cancelled;
    public volatile String message;
}
