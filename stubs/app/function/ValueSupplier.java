// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.function;

/** Supplies a value. */
public interface ValueSupplier extends java.io.Serializable {
    Object get();
}
