/*
 * Estimates the stream's frame rate from the presentation times of rendered frames. The samples,
 * the fill index and the result all live in fields of the activity, and an activity action is
 * posted once a rate is found.
 */
package app.ui;

import android.media.MediaFormat;

import java.util.Arrays;

import app.capture.FrameTimingListener;
import app.core.StreamFormat;

import nl.taltaria.MainActivity;

/**
 * Meet de framesnelheid van de stream uit de afstand tussen opeenvolgende presentatietijden.
 */
public final class FrameRateProbe implements FrameTimingListener {

    public final MainActivity activity;

    public FrameRateProbe(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onFrameRendered(long presentationTimeUs, long unadjustedFrameReleaseTimeNs,
                                StreamFormat output, MediaFormat bufferFormat) {
        MainActivity a = activity;
        // Once a rate exists, sampling stops; it resumes only when measuredFps is no longer
        // positive.
        if (a.measuredFps > 0) {
            a.frameIndex = 0;
            return;
        }
        if (a.frameIndex > 0 && presentationTimeUs <= a.frameTimes[a.frameIndex - 1]) a.frameIndex = 0; // Tijd ging terug: opnieuw beginnen.
        a.frameTimes[a.frameIndex++] = presentationTimeUs;
        // Nothing is computed until the buffer is full; n samples give n-1 gaps.
        if (a.frameIndex < a.frameTimes.length) return;
        a.frameIndex = 0;
        long[] delta = new long[a.frameTimes.length - 1];
        for (int i = 0; i < delta.length; i++) delta[i] = a.frameTimes[i + 1] - a.frameTimes[i];
        Arrays.sort(delta);
        // Example: gaps of 33,366 µs give 1,000,000 / 33,366 ≈ 29.97 fps.
        long median = delta[delta.length / 2]; // Mediaan, zodat losse uitschieters niet meetellen.
        if (median <= 0) return;
        a.measuredFps = 1_000_000f / median;
        a.handler.post(new ActionTask(a, 7));
    }
}
