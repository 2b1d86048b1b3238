package app.ui;

/** Markeringsinterface zonder methoden. */
public interface Placeholder {
}
