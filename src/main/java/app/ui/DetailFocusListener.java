/*
 * Acts only when a row gains focus: it passes the stored programme, its channel and the three text
 * views of the shared detail pane to the owner's bindProgram, so each newly focused result row
 * rewrites the same pane.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/** Shows a programme of the search results in the detail pane when its row gains focus. */
public final class DetailFocusListener implements View.OnFocusChangeListener {
    public final SearchController owner;
    public final Program program;
    public final Channel channel;
    public final TextView titleView;
    public final TextView timeView;
    public final TextView descriptionView;

    public DetailFocusListener(SearchController owner, Program program, Channel channel, TextView titleView, TextView timeView, TextView descriptionView) {
        this.owner = owner;
        this.program = program;
        this.channel = channel;
        this.titleView = titleView;
        this.timeView = timeView;
        this.descriptionView = descriptionView;
    }

    @Override
    public final void onFocusChange(View view, boolean gained) {
        // Losing focus does nothing, so the pane keeps showing the last focused programme until
        // another row takes focus.
        if (gained) {
            this.owner.bindProgram(this.program, this.channel, this.titleView, this.timeView, this.descriptionView);
        }
    }
}
