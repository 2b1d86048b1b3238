package app.ui;

/** Callback met een index. */
public interface IndexCallback { public void onIndex(int n); }
