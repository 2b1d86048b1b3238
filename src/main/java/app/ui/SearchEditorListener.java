/*
 * Editor-action handler for the search field: on any editor action it moves focus to the first
 * focusable view among the results. It reports the action as handled only when such a view exists,
 * so with no results the field's default handling still applies.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class SearchEditorListener
        implements TextView.OnEditorActionListener {
    public final SearchController owner;

    public SearchEditorListener(SearchController searchController) {
        this.owner = searchController;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
        View target = SearchController.findFocusable(owner.resultsLayout);

        if (target != null) {
            target.requestFocus();
        }
        return target != null;
    }
}
