/*
 * Watches a stream of timestamps and flags intervals that stray more than 1000000 from the
 * reference interval. The first sample sets the start, and the second fixes that reference as
 * lastDelta, which later samples never change. Later samples are scored into a 15-slot ring of
 * jitter flags. isStable is true once more than 15 samples have arrived and no slot is flagged,
 * and reset clears the counts and flags.
 */
package app.capture;

import java.util.Arrays;

public final class JitterTracker {
    public long deltaSum;
    public final boolean[] jitterFlags = new boolean[15];
    public long lastDelta;
    public int jitterCount;
    public long previousTimestamp;
    public long sampleCount;
    public long startTime;
    public long validCount;

    public final boolean isStable() {
        return sampleCount > 15 && jitterCount == 0;
    }

    public final void addSample(long timestamp) {
        if (sampleCount == 0) {
            startTime = timestamp;
        } else if (sampleCount == 1) {
            lastDelta = timestamp - startTime;
            deltaSum = lastDelta;
            validCount = 1;
        } else {
            long delta = timestamp - previousTimestamp;
            // The slot cycles with the sample index, so a flag lasts until the same slot is
            // rescored 15 samples later; for example, sample 17 reuses slot 2.
            int slot = (int) (sampleCount % 15);
            long deviation = Math.abs(delta - lastDelta);
            boolean wasJitter = jitterFlags[slot];

            // An in-range interval adds to the running sum and clears an old flag in its slot. An
            // out-of-range one sets the flag only if it is unset, so jitterCount always equals the
            // number of true flags.
            if (deviation <= 1000000L) {
                validCount++;
                deltaSum += delta;
                if (wasJitter) {
                    jitterFlags[slot] = false;
                    jitterCount--;
                }
            } else if (!wasJitter) {
                jitterFlags[slot] = true;
                jitterCount++;
            }
        }

        sampleCount++;
        previousTimestamp = timestamp;
    }

    public final void reset() {
        sampleCount = 0;
        validCount = 0;
        deltaSum = 0;
        jitterCount = 0;
        Arrays.fill(jitterFlags, false);
    }
}
