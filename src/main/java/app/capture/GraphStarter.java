/*
 * Holds a frame processor factory and, on start, reflectively builds the media3 previewing
 * single-input video graph factory around it and starts it. Failures are turned into
 * FrameProcessingException and then rethrown unchecked, so start declares no exceptions.
 */
package app.capture;

import app.media.FrameProcessingException;
import app.media.FrameProcessorFactory;
import app.media.VideoGraphFactory;

public final class GraphStarter {
    public final FrameProcessorFactory factory;

    public GraphStarter(FactoryHolder factoryHolder) {
        this.factory = factoryHolder;
    }

    public final void start() {
        try {
            try {
                ((VideoGraphFactory) Class.forName("androidx.media3.effect.PreviewingSingleInputVideoGraph$Factory").getConstructor(FrameProcessorFactory.class).newInstance(this.factory)).start();
            } catch (Exception error) {
                // A FrameProcessingException raised while starting passes through unchanged. Any
                // other exception, including reflection failures, gets wrapped in one.
                if (error instanceof FrameProcessingException) {
                    throw ((FrameProcessingException) error);
                }
                throw new FrameProcessingException(error);
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the throwable itself, so the returned value is never used; the
            // throw statement only ends this control path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
