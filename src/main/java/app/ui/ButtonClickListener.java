/*
 * Handles a button click according to kind: kinds 0 and 1 close the MainActivity menu and then run
 * the supplied Runnable. Any other kind treats the owner as a SearchController and opens the
 * clicked VodItem's detail in its VOD browser.
 */
package app.ui;

import android.view.View;

import nl.taltaria.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object action;

    /**
     * Chooses the onClick branch and with it the expected types: MainActivity and Runnable for 0
     * and 1, SearchController and VodItem otherwise.
     */
    public final int kind;

    public ButtonClickListener(Object owner, Object a, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.action = a;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((MainActivity) owner).closeMenu();
                ((Runnable) action).run();
                break;
            case 1:
                ((MainActivity) owner).closeMenu();
                ((Runnable) action).run();
                break;
            default:
                VodBrowser vod = ((SearchController) owner).activity.vodBrowser;
                VodItem item = (VodItem) action;
                vod.setCategory(item.type, null);
                vod.showDetail(item);
                break;
        }
    }
}
