// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n;

import A.M_2;

/** Audio event posted to the event handler. */
public class p_2 implements Runnable {
    public final M_2 dispatcher;
    public final Q_2 value;
    public final int kind;

    public p_2(M_2 dispatcher, Q_2 value, int kind) {
        this.dispatcher = dispatcher;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
