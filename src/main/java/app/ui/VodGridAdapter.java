package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter of the VodBrowser. Items are read from the database a page at a time, when first
 * shown, for the browser's current section and category.
 */
public final class VodGridAdapter extends BaseAdapter {
    /** Items per page read from the database. */
    public static final int PAGE_SIZE = 60;

    public final VodBrowser browser;
    /** Number of items in the current category. */
    public int itemCount;
    /** Loaded pages by page number. */
    public final Map<Integer, List<VodItem>> pageCache = new HashMap<>();

    public VodGridAdapter(VodBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final int getCount() {
        return itemCount;
    }

    @Override
    public final VodItem getItem(int position) {
        // For position 130: page 2 is used, rows 120 to 179 are read, and item 10 of that page is
        // returned.
        Integer page = position / PAGE_SIZE;
        List<VodItem> items = pageCache.get(page);
        if (items == null) {
            // The cache key holds only the page number, so the cache must be cleared when the
            // category changes. The read runs on the calling thread, including getView's.
            items = browser.database.getVodPage(page * PAGE_SIZE, PAGE_SIZE, browser.category, browser.selectedCategory);
            pageCache.put(page, items);
        }
        // A page shorter than itemCount implies throws IndexOutOfBoundsException.
        return items.get(position % PAGE_SIZE);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /** A poster tile as in the search results. */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused whenever the grid passes one back.
        View tile = convertView != null ? convertView : LayoutInflater.from(browser.activity).inflate(2131230737, parent, false);
        VodItem item = getItem(position);
        SearchController.bindTile(tile, item);
        return tile;
    }
}
