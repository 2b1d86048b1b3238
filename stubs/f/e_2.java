// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Base audio processor: {@code b} is the configured input format, {@link #l(int)} gives the output buffer. */
public abstract class e_2 implements d_2 {
    protected b_2 b = b_2.e;
    protected ByteBuffer output = ByteBuffer.allocate(0);

    public e_2() {
    }

    /** Flush. */
    public void i() {
    }

    /** Reset. */
    public void k() {
    }

    /** Configures the processor for an input format, as the sink does before it feeds audio. */
    public b_2 configure(b_2 input) {
        b = input;
        return h(input);
    }

    /** The output of the last {@link #f(ByteBuffer)}; it is handed out once. */
    public ByteBuffer getOutput() {
        ByteBuffer out = output;
        output = ByteBuffer.allocate(0);
        return out;
    }

    /** Processes input. */
    public abstract void f(ByteBuffer input);

    /** Configures the processor for the given input format and returns its output format. */
    public abstract b_2 h(b_2 input);

    /** Replaces the output buffer with an empty one holding {@code size} bytes. */
    protected ByteBuffer l(int size) {
        if (output.capacity() < size) {
            output = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        } else {
            output.clear();
        }
        return output;
    }
}
