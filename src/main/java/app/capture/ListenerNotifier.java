/*
 * Runnable posted to a listener binding's executor to tell one VideoSinkListener about a playback
 * event chosen by kind. Kind 0 is a new frame size, 1 is a dropped frame, and any other value is
 * the first rendered frame.
 */
package app.capture;

import app.media.FrameSize;

public final class ListenerNotifier implements Runnable {
    public final int kind;
    public final ListenerBinding binding;
    public final VideoSinkListener listener;

    public ListenerNotifier(ListenerBinding binding, VideoSinkListener listener, int kind) {
        this.kind = kind;
        this.binding = binding;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 only checks that binding and listener are non-null. The frame size given to
            // the other constructor is not stored or forwarded.
            case 0:
                this.binding.getClass();
                this.listener.getClass();
                return;
            case 1:
                this.binding.getClass();
                this.listener.onFrameDropped();
                return;
            default:
                this.binding.getClass();
                this.listener.onFirstFrameRendered();
                return;
        }
    }

    /**
     * Used when the output frame size changes; always sets kind 0.
     */
    public ListenerNotifier(ListenerBinding binding, VideoSinkListener listener, FrameSize frameSize) {
        this.kind = 0;
        this.binding = binding;
        this.listener = listener;
    }
}
