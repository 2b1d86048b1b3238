/*
 * Produces one of three unrelated objects on demand, chosen by the integer kind fixed at
 * construction. The three objects are a media3 frame processor factory built through reflection, a
 * buffering policy, and a random URL-safe identifier string. Each call to get builds a fresh
 * value.
 */
package app.capture;

import android.util.Base64;

import app.analytics.SessionManager;
import app.function.ValueSupplier;
import app.loading.BufferPolicy;
import app.media.FrameProcessorFactory;
import app.memory.ChunkAllocator;

public final class ComponentSupplier implements ValueSupplier {
    public final int kind;

    public ComponentSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                try {
                    // The builder class is looked up by name at run time. Any failure to find,
                    // construct or invoke it surfaces as an IllegalStateException wrapping the
                    // cause.
                    Class<?> cls = Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
                    Object newInstance = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
                    Object invoke = cls.getMethod("build", new Class[0]).invoke(newInstance, new Object[0]);
                    invoke.getClass();
                    return (FrameProcessorFactory) invoke;
                } catch (Exception error) {
                    throw new IllegalStateException(error);
                }
            case 1:
                return new BufferPolicy(new ChunkAllocator(), 50000, 50000, 2500, 5000);
            default:
                // Any kind other than 0 or 1 lands here. Twelve random bytes encode to a
                // 16-character Base64 string with no padding, because 12 is a multiple of 3, and
                // with no line break.
                byte[] bytes = new byte[12];
                SessionManager.random.nextBytes(bytes);
                return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }
    }
}
