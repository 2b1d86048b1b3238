/*
 * Implements the frame processor factory interface with no members of its own. Loading the class
 * runs a static block that creates a kind-0 ComponentSupplier without calling get.
 */
package app.capture;

import app.media.FrameProcessorFactory;

import java.io.Serializable;

public final class FactoryHolder implements FrameProcessorFactory {
    static {
        boolean serializable;
        ComponentSupplier componentSupplier = new ComponentSupplier(0);
        if (componentSupplier instanceof Serializable) {
            serializable = true;
        } else {
            serializable = false;
        }
    }
}
