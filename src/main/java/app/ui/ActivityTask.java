/*
 * Runnable that, when run, dispatches one channel-and-program action to the main activity, chosen
 * by kind. Kind 0 schedules a recording, 1 opens the record dialog, 2 the reminder dialog, and any
 * other value plays the program.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class ActivityTask implements Runnable {

    public final Channel channel;
    public final Program program;
    public final MainActivity activity;

    public final int kind;

    public ActivityTask(MainActivity activity, Channel channel, Program program, int kind) {

        this.kind = kind; this.activity = activity; this.channel = channel; this.program = program;

    }

    @Override
    public void run() {

        Channel channel = this.channel;
        MainActivity activity = this.activity;
        Program program = this.program;

        if (kind == 0) {
            MainActivity mainActivity = this.activity;
            mainActivity.getClass();
            String url = channel.url;
            long start = program.start;
            long stop = program.stop;
            // Only kind 0 unpacks the program: the recording is scheduled from the channel's url
            // and the program's start and stop timestamps instead of from the program object.
            mainActivity.scheduleRecording(channel, url, start, stop);

        } else {
            if (kind == 1) {
                activity.showRecordDialog(channel, program);
            } else {
                if (kind == 2) {
                    activity.showReminderDialog(channel, program);

                } else {
                    activity.playProgram(channel, program);
                }
            }
        }


    }
}
