/*
 * Walks every listed row and builds the key "v<scope>:<first element>", so scope "sport" and row
 * {"News", ...} give "vsport:News". Kind 0 writes null under the "hide" store for each key, and
 * any other kind marks each key hidden through setHidden.
 */
package app.ui;

import java.util.ArrayList;

/** Updates the hidden state of every listed item under a scope. */
public final class VisibilityTask implements Runnable {
        public VisibilityTask(MenuController _owner, ArrayList<String[]> _allItems, String _scope, int kind) { this.kind = kind; owner = _owner; items = _allItems; prefix = _scope; }
        public final int kind; public final MenuController owner; public final java.util.List items; public final String prefix;
        @Override public void run() {
            switch (kind) {
                case 0: {
                    // Each row is cast to String[], and only its first element is used.
                    for (String[] it : (java.util.List<String[]>) items)
                        owner.activity.organizer.storeValue("hide", "v" + prefix + ":" + it[0], null);
                    return;
                }
                default: {
                    // Each key is set separately, so a failure partway through leaves the earlier
                    // keys already changed.
                    for (String[] it : (java.util.List<String[]>) items)
                        owner.activity.organizer.setHidden("v" + prefix + ":" + it[0], true);
                    return;
                }
            }
        }
    }
