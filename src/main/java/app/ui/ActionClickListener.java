package app.ui;

import android.view.View;

/**
 * Click on a programme row in the search results: opens the programme actions of the guide
 * (watch, record, reminder as offered for the programme's time).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final SearchController owner;
    public final Channel channel;
    public final Program program;
    public final int kind;

    /**
     * The pair is stored per row, so each row opens the actions of its own programme on its own
     * channel.
     */
    public ActionClickListener(SearchController owner, Channel channel, Program program, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.program = program;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The actions are MainActivity's own (ActivityTask), the same the guide offers.
        this.owner.activity.showActions(this.channel, this.program);
    }
}
