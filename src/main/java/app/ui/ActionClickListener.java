package app.ui;

import android.view.View;

import java.util.ArrayList;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

/**
 * Click on a programme row in the search results: a programme on air plays the channel live, a
 * past one inside the catch-up window is replayed, and a future one offers recording or a
 * reminder.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final SearchController owner;
    public final Channel channel;
    public final Program program;
    public final int kind;

    public ActionClickListener(SearchController owner, Channel channel, Program program, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.program = program;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.owner.activity;
        Channel channel = this.channel;
        Program program = this.program;
        long now = System.currentTimeMillis();
        if (program.start > now) {
            // Rows and actions are filled in the same order, so a choice index picks its action.
            ArrayList<String[]> rows = new ArrayList<String[]>();
            ArrayList<Runnable> actions = new ArrayList<Runnable>();
            rows.add(new String[]{"Opnemen"});
            actions.add(new ActivityTask(activity, channel, program, 1));
            rows.add(new String[]{"Herinnering"});
            actions.add(new ActivityTask(activity, channel, program, 2));
            activity.showChoiceDialog(program.title, rows, 0, new ValueListener(3, actions));
        } else if (program.stop > now) {
            activity.preparePlayback();
            activity.playChannel(channel, true);
        } else if (GuideView.isWithinRecordWindow(channel, program, now)) {
            activity.preparePlayback();
            activity.playProgram(channel, program);
        }
    }
}
