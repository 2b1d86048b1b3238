// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

import java.util.List;

/** Player listener. Every callback has an empty default; the stand-in player calls {@link #c}, {@link #e} and {@link #r}. */
public interface S_2 {
    default void B(float volume) {
    }

    default void C(L_2 event) {
    }

    default void D(int width, int height) {
    }

    default void E(J metadata) {
    }

    default void H(g.c_2 event) {
    }

    default void J(boolean flag) {
    }

    default void a(int value) {
    }

    default void b(h0_2 event) {
    }

    /** Playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    default void c(int state) {
    }

    /** Playback error. */
    default void e(O_2 error) {
    }

    default void g(boolean flag) {
    }

    default void i(int value) {
    }

    default void j(int reason, T_2 oldPosition, T_2 newPosition) {
    }

    default void k(k0 event) {
    }

    default void l(G_2 item, int reason) {
    }

    default void n(O_2 error) {
    }

    default void p(boolean flag) {
    }

    default void q(Q_2 event) {
    }

    /** Something about the player changed. */
    default void r(U_2 player) {
    }

    default void s(P_2 event) {
    }

    default void u(List cues) {
    }

    default void x(f0_2 event) {
    }

    default void y(int value, boolean flag) {
    }

    default void z(int value, boolean flag) {
    }
}
