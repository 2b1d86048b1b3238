// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

/** Player message: target {@code a}, type {@code d}, payload {@code e}. */
public class i0_2 {
    /** Receiver of player messages. */
    public interface Target {
        void c(int type, Object payload) throws n_2;
    }

    public Target a;
    public int d;
    public Object e;
    public boolean processed;

    /** Marks the message as processed. */
    public synchronized void b(boolean processed) {
        this.processed = processed;
        notifyAll();
    }
}
