package app.capture;

import app.media.FrameProcessorFactory;

import java.io.Serializable;

public final class FactoryHolder implements FrameProcessorFactory {
    static {
        // The computed flag is never stored, so this block has no effect beyond building the
        // supplier.
        boolean z8;
        ComponentSupplier componentSupplier = new ComponentSupplier(0);
        if (componentSupplier instanceof Serializable) {
            z8 = true;
        } else {
            z8 = false;
        }
    }
}
