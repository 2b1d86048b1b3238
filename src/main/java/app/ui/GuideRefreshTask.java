package app.ui;

import nl.taltaria.GuideView;

/** Periodieke refresh van de EPG: herberekent huidige tijd en vraagt de guide-view te verversen; anders voert het een taak uit. */
public final class GuideRefreshTask implements Runnable {
    public final int kind;
    public final Object target;
    public GuideRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                long now = System.currentTimeMillis();
                GuideView guideView = (GuideView) this.target;
                // A live selection follows the clock forward; a selection in the past stays put.
                // The view is invalidated either way.
                if (guideView.selectedTime < now && !guideView.selectionInPast) {
                    guideView.selectedTime = now;
                    // This rounds down to a half-hour boundary, so 10:47 becomes 10:30. The
                    // window start is only ever moved later.
                    long halfHourStart = now - (now % 1800000);
                    if (guideView.windowStart < halfHourStart) {
                        guideView.windowStart = halfHourStart;
                    }
                }
                guideView.invalidate();
                // The task reschedules itself every 30 s, so it keeps running until it is removed
                // from the view.
                guideView.postDelayed(this, 30000);
                return;
            default:
                ((z.j_2) this.target).k();
                return;
        }
    }
}
