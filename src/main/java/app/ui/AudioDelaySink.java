package app.ui;

import java.nio.ByteBuffer;

/** Verschuift de audio met de vertraging uit {@link #delayMs} (ms): bij een negatieve wijziging worden
 *  bytes overgeslagen, bij een positieve wordt stilte ingevoegd. */
public final class AudioDelaySink extends f.e_2 {
    public static volatile int delayMs;
    public int lastDelayMs;
    public long pendingBytes; // negatief = weghalen, positief = stilte invoegen

    @Override
    public final void i() { lastDelayMs = 0; pendingBytes = 0; }

    @Override
    public final void k() { lastDelayMs = 0; pendingBytes = 0; }

    @Override
    public final void f(ByteBuffer inputBuffer) {
        int bpf = b.d;
        int current = delayMs;
        if (current != lastDelayMs) {
            // Converts the delay change in ms to bytes: b.a per second over 1000, times bpf per
            // frame. With 48000 and 4, +100 ms gives 100*48000/1000*4 = 19200 bytes of silence.
            pendingBytes += (long) (current - lastDelayMs) * b.a / 1000 * bpf;
            lastDelayMs = current;
        }
        if (pendingBytes < 0) {
            int toSkip = (int) Math.min(inputBuffer.remaining(), -pendingBytes);
            // Rounded down to whole frames so the stream never starts mid-frame; any remainder
            // stays pending for the next buffer.
            toSkip -= toSkip % bpf;
            inputBuffer.position(inputBuffer.position() + toSkip);
            pendingBytes += toSkip;
        }

        // Silence is only inserted for a positive balance; a negative balance that outlasts this
        // buffer is skipped from later buffers.
        int numZeroes = (int) Math.max(0, pendingBytes);
        if (inputBuffer.remaining() + numZeroes == 0) return; // niets te doen

        ByteBuffer outputBuffer = l(inputBuffer.remaining() + numZeroes);
        for (int n = 0; n < numZeroes; n++) outputBuffer.put((byte) 0);
        pendingBytes -= numZeroes;
        outputBuffer.put(inputBuffer);
        outputBuffer.flip();
    }

    @Override
    public final f.b_2 h(f.b_2 in) {
        // Only input with c == 2 is accepted; anything else returns f.b_2.e.
        return in.c == 2 ? in : f.b_2.e;
    }
}
