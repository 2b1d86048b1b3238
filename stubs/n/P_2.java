// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n;

/** Audio sink: keeps the processor chain it was built with ({@code null} for a passthrough sink). */
public class P_2 {
    public final Z.o_2 processors;

    public P_2(Z.o_2 processors) {
        this.processors = processors;
    }
}
