/*
 * Supplies a quality line: the stream's quality label, followed by a smoothness percentage when
 * one is known.
 */
package app.ui;

import java.util.function.Supplier;

import nl.taltaria.GuideView;

public final class QualityTextSupplier implements Supplier {

    public final StreamHealth status;
    public final float ratio;

    public QualityTextSupplier(StreamHealth streamHealth, float smoothRatio) {
        status = streamHealth;
        ratio = smoothRatio;
    }

    @Override
    public final Object get() {
        StreamHealth streamHealth = status;
        String qualityLabel = streamHealth.qualityLabel();
        float smoothRatio = ratio;
        String ratioPart =
                smoothRatio < 0.0f ? "" : String.format(GuideView.dutchLocale, "  \u00b7  %.1f %% zonder haperen", smoothRatio * 100.0f);
        return qualityLabel.concat(ratioPart);
    }
}
