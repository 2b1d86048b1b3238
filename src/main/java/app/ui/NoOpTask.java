package app.ui;

/** Action of the "Laden…" placeholder button while details load: it does nothing. */
public final class NoOpTask implements Runnable {
    /**
     * Lets the button keep a non-null action while nothing can be done yet.
     */
    @Override
    public final void run() {
    }
}
