/*
 * Rebuilds the player's y.j_2 parameters with a y.i_2 builder and applies index with false and an
 * e.c0_2 made from host.b and level. It then sets the result on the player through D.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class PlayerRequestRunnable implements Runnable {
    public final MainActivity activity;
    public final int index;
    public final e.g0_2 host;
    public final int level;

    public PlayerRequestRunnable(MainActivity activity, int index, e.g0_2 host, int level) {
        this.activity = activity;
        this.index = index;
        this.host = host;
        this.level = level;
    }

    @Override
    public final void run() {
        l.G_2 player = this.activity.player;
        player.N();
        y.j_2 parameters = ((y.p_2) player.h_3).e();
        y.i_2 builder = new y.i_2(parameters);
        builder.m(this.index, false);
        builder.i(new e.c0_2(this.host.b, level));
        player.D(new y.j_2(builder));
    }
}
