/*
 * Runnable that, when run, applies a stored position to the main activity, chosen by kind. Kind 0
 * scrolls the channel list; the other kinds hand the position to the player through a builder.
 */
package app.ui;

import l.G_2;

import nl.taltaria.MainActivity;

public final class ScrollRunnable implements Runnable {


    public final MainActivity activity;

    public final int kind;
    public final int position;



    public ScrollRunnable(MainActivity activity, int position, int kind) {
        this.kind = kind; this.activity = activity; this.position = position;
    }

    @Override
    public final void run() {
        int n = position;
        MainActivity mainActivity = this.activity;

        if (this.kind == 0) {

            // Puts row n so its top sits 20dp above the list's vertical middle; for example,
            // height 1000px, top padding 40 and density 2 give an offset of 500 - 40 - 40 = 420px.
            mainActivity.listView.setSelectionFromTop(n, mainActivity.listView.getHeight() / 2 - mainActivity.listView.getPaddingTop() - (int)(mainActivity.getResources().getDisplayMetrics().density * 20.0F));
            return;

        } else {

            if (this.kind == 1) {
                G_2 player = mainActivity.player;

                player.N();
                // The builder starts from the object the player currently returns, and the rebuilt
                // object is passed back to the player with D.
                y.j_2 params = ((y.p_2) player.h_3).e();
                params.getClass();
                y.i_2 builder = new y.i_2(params);
                // Kind 1 calls builder.a with the position alone; the remaining kind instead calls
                // builder.m with the position and true.
                builder.a(n);
                player.D(new y.j_2(builder));

            } else {

                G_2 player = mainActivity.player;
                player.N();
                y.j_2 params = ((y.p_2) player.h_3).e();
                y.i_2 builder = new y.i_2(params);
                builder.m(n, true);
                player.D(new y.j_2(builder));

            }
        }

    }
}
