/*
 * Holds stream playback statistics and turns them into a quality label. The label weighs the share
 * of good probe samples, the active share of tracked time and the number of stalls per active
 * hour.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class StreamHealth {
    public int sampleCount, goodCount, failures, stalls, timeouts, reconnects;
    public long totalMs, activeMs, idleMs;

    public StreamStats probe;

    public final LinkedHashMap counters = new LinkedHashMap<>();

    public float stallsPerHour() {
        // Three stalls in 5,400,000 ms of active time (1.5 h) give 2.0; with no active time the
        // rate is 0.
        return activeMs <= 0 ? 0f : stalls / (activeMs / 3_600_000f);
    }

    /** -1 zolang er minder dan vijf minuten actieve tijd is. */
    public float uptimeRatio() {
        if (activeMs < 5 * 60_000L) return -1f;
        return (float) activeMs / (float) (activeMs + idleMs);
    }

    /** The "Streamkwaliteit" text: the label, then the share of smooth playback when known. */
    public String summary() {
        return (String) new QualityTextSupplier(this, uptimeRatio()).get();
    }

    public String qualityLabel() {
        // Data counts as too little only when there are both fewer than 3 samples and under five
        // minutes active. Unknown uptime counts as 1, and 8 good of 10 samples gives 0.8, which is
        // Matig if the other checks pass.
        if (sampleCount < 3 && activeMs < 5 * 60_000L) return "Onvoldoende gegevens";
        float ratio = uptimeRatio() < 0 ? 1f : uptimeRatio();
        float probeRate = sampleCount == 0 ? 0f : goodCount / (float) sampleCount;
        if (probeRate < 0.7f || ratio < 0.95f || stallsPerHour() > 2f) return "Slecht";
        if (probeRate < 0.9f || ratio < 0.99f || stallsPerHour() > 0.5f) return "Matig";
        return "Goed";
    }
}
