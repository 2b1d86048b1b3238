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
                long j = System.currentTimeMillis();
                GuideView guideView = (GuideView) this.target;
                // The clock only moves forward, and never while the view is frozen. The view is
                // invalidated either way.
                if (guideView.nowTime < j && !guideView.frozen) {
                    guideView.nowTime = j;
                    // This rounds down to a half-hour boundary, so 10:47 becomes 10:30. startTime
                    // is only ever moved later.
                    long j2 = j - (j % 1800000);
                    if (guideView.startTime < j2) {
                        guideView.startTime = j2;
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
