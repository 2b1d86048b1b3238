package app.ui;

import android.view.WindowManager;

import java.util.List;

import nl.taltaria.MainActivity;

/**
 * Houdt bij welke spelers actief zijn en houdt het scherm aan zolang dat zo is; meet de stream
 * van de hoofdspeler (MainActivity.streamStats).
 */
public final class PlayerEventListener implements e.S_2 {

    public final MainActivity activity;

    public PlayerEventListener(MainActivity activity) { this.activity = activity; }

    @Override public final void B(float value) {}
    @Override public final void C(e.L_2 event) {}
    @Override public final void D(int first, int second) {}
    @Override public final void E(e.J event) {}
    @Override public final void H(g.c_2 event) {}
    @Override public final void J(boolean flag) {}
    @Override public final void a(int value) {}
    @Override public final void b(e.h0_2 event) {}
    @Override public final void c(int value) {}
    /** A playback error ends the measured stream with its text. */
    @Override public final void e(e.O_2 event) { activity.endStream(event.a()); }
    @Override public final void g(boolean flag) {}
    @Override public final void i(int value) {}
    @Override public final void j(int reason, e.T_2 oldPosition, e.T_2 newPosition) {}
    /** Video size: the height of the measured stream. */
    @Override public final void k(e.k0 event) { if (activity.streamStats != null) activity.streamStats.height = event.height; }
    @Override public final void l(e.G_2 event, int reason) {}
    @Override public final void n(e.O_2 event) {}
    @Override public final void p(boolean flag) {}
    @Override public final void q(e.Q_2 event) {}

    @Override
    public final void r(e.U_2 source) {
        // A player counts as active only while r() is true and s() is neither 1 nor 4. Any other
        // combination removes it.
        l.G_2 player = (l.G_2) source; int state = player.s(); boolean ready = player.r(); MainActivity activity = this.activity;
        if (ready && state != 1 && state != 4) activity.activePlayers.add(player); else activity.activePlayers.remove(player);
        // The screen stays on while at least one player is active.
        if (activity.activePlayers.isEmpty()) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player == activity.player) activity.measureStream(state);
    }

    @Override public final void s(e.P_2 event) {}
    @Override public final void u(List list) {}
    @Override public final void x(e.f0_2 event) {}
    @Override public final void y(int value, boolean flag) {}
    @Override public final void z(int value, boolean flag) {}
}
