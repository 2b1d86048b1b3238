package app.ui;

/**
 * Actions on a VOD item of the VodBrowser: 0 opens the film in an external player, 1 loads the
 * details for the info panel (posted with a delay), 2 and 3 play the film from the start.
 */
public final class VodItemAction implements Runnable {
    public final VodBrowser browser;
    public final VodItem item;
    public final int kind;

    public VodItemAction(VodBrowser browser, VodItem item, int kind) {
        this.browser = browser;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                browser.activity.openExternal(browser.buildStreamUrl(this.item));
                return;
            case 1:
                // The loaded details arrive through DetailsCallback kind 0.
                browser.loadDetails(this.item, new DetailsCallback(browser, this.item, 0));
                return;
            // Kinds 2 and 3, and any other kind, play from position 0.
            default:
                browser.playMovie(this.item, 0);
                return;
        }
    }
}
