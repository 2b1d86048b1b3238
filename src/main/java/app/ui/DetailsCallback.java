package app.ui;

/**
 * Receives the loaded details of a VOD item on the main thread. Kind 1 fills the detail screen,
 * kind 0 the info panel next to the grid; either only while the item is still shown there.
 */
public final class DetailsCallback {
    public final VodBrowser browser;
    public final VodItem item;
    public final int kind;

    public DetailsCallback(VodBrowser browser, VodItem item, int kind) {
        this.browser = browser;
        this.item = item;
        this.kind = kind;
    }

    public final void onDetails(VodDetails details) {
        switch (this.kind) {
            case 1:
                // Identity check: details arriving after the user moved to another item are
                // dropped, so a slow load cannot overwrite the screen.
                if (browser.playingItem == item) {
                    VodBrowser.bindDetails(browser.detailPanel, item, details);
                    browser.refreshActions(item, details);
                }
                return;
            // Every kind other than 1 behaves as kind 0.
            default:
                if (browser.focusedItem == item) {
                    VodBrowser.bindDetails(browser.infoPanel, item, details);
                    // The backdrop from the details is preferred over the item's poster.
                    ImageLoader.setImageFromUrl(browser.posterView, !details.backdrop.isEmpty() ? details.backdrop : item.icon);
                }
                return;
        }
    }
}
