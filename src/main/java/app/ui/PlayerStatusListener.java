/*
 * Listens to one slot's player and reports on that slot's status label. Only c and e do work, and
 * every other callback is empty. Both the stop path and the error path go through
 * StreamSlotManager.showRetryOrError, which counts failures per slot and decides whether to retry.
 */
package app.ui;

import android.widget.TextView;

import java.util.List;

/** Slot-mediaspeler: toon de actieve stream-status op het label van het slot. */
public final class PlayerStatusListener implements e.S_2 {
    public final StreamSlotManager slotManager;
    public final int slotIndex;
    /**
     * Declared as l.s_2 but built from an l.G_2, and cast back to l.G_2 before it is passed on.
     */
    public final l.s_2 player;
    public final TextView statusView;
    public final Channel channel;
    public PlayerStatusListener(StreamSlotManager streamSlotManager, int i, l.G_2 player, TextView textView, Channel channel) {
        this.slotManager = streamSlotManager;
        this.slotIndex = i;
        this.player = player;
        this.statusView = textView;
        this.channel = channel;
    }
    @Override
    public final void c(int i) {
        // Value 4 counts as a failure with the text "stream gestopt", and value 3 sets the plain
        // channel name, which overwrites an earlier retry message. Other values are ignored.
        if (i == 4) {
            StreamSlotManager.showRetryOrError(this.slotManager, this.slotIndex, (l.G_2) this.player, this.statusView, this.channel, "stream gestopt");
        } else if (i == 3) {
            this.statusView.setText(this.channel.name);
        }
    }
    @Override
    public final void n(e.O_2 PlayerError) {
    }
    @Override
    public final void B(float f) {
    }
    @Override
    public final void C(e.L_2 L_2) {
    }
    @Override
    public final void D(int i, int i2) {
    }
    @Override
    public final void E(e.J j) {
    }
    @Override
    public final void H(g.c_2 c_2) {
    }
    @Override
    public final void J(boolean z) {
    }
    @Override
    public final void a(int i) {
    }
    @Override
    public final void b(e.h0_2 h0_2) {
    }
    @Override
    public final void e(e.O_2 error) {
        // The text from the error's a() becomes the message shown after the channel name.
        String message = error.a();
        StreamSlotManager.showRetryOrError(this.slotManager, this.slotIndex, (l.G_2) this.player, this.statusView, this.channel, message);
    }
    @Override
    public final void g(boolean z) {
    }
    @Override
    public final void i(int i) {
    }
    @Override
    public final void j(int i, e.T_2 T_2, e.T_2 T_22) {
    }
    @Override
    public final void k(e.k0 k0Var) {
    }
    @Override
    public final void l(e.G_2 G_2, int i) {
    }
    @Override
    public final void p(boolean z) {
    }
    @Override
    public final void q(e.Q_2 Q_2) {
    }
    @Override
    public final void r(e.U_2 U_2) {
    }
    @Override
    public final void s(e.P_2 P_2) {
    }
    @Override
    public final void u(List list) {
    }
    @Override
    public final void x(e.f0_2 f0_2) {
    }
    @Override
    public final void y(int i, boolean z) {
    }
    @Override
    public final void z(int i, boolean z) {
    }
}
