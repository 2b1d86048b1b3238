/*
 * Redraws a GuideView. Kind 0 only invalidates it, and any other kind first empties programCache
 * and then recomputes the selection.
 */
package app.ui;

import nl.taltaria.GuideView;

public final class GuideRedrawTask implements Runnable {
    public final GuideView v; public final int kind; public GuideRedrawTask(GuideView v, int k) { kind = k; this.v = v; }
    @Override public void run() {
        switch (kind) {
            case 0: v.invalidate(); break;
            default: v.programCache.evictAll(); v.updateSelection(); break;
        }
    }
}
