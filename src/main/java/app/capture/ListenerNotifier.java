package app.capture;

import app.media.FrameSize;

/**
 * Delivers one listener event chosen by kind: 0 for a size change, 1 for a dropped frame, anything
 * else for the first rendered frame.
 */
public final class ListenerNotifier implements Runnable {
    public final int kind;
    public final ListenerBinding listener;
    public final CopyTargetPicker target;

    public ListenerNotifier(ListenerBinding binding, CopyTargetPicker copyTargetPicker, int kind) {
        this.kind = kind;
        this.listener = binding;
        this.target = copyTargetPicker;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Size-change notifications currently only null-check both references.
                this.listener.getClass();
                this.target.getClass();
                return;
            case 1:
                this.listener.getClass();
                this.target.onFrameDropped();
                return;
            default:
                this.listener.getClass();
                this.target.onFirstFrameRendered();
                return;
        }
    }

    /**
     * This constructor always uses kind 0, and the frame size it receives is not stored.
     */
    public ListenerNotifier(ListenerBinding binding, CopyTargetPicker copyTargetPicker, FrameSize frameSize) {
        this.kind = 0;
        this.listener = binding;
        this.target = copyTargetPicker;
    }
}
