/*
 * Plays what a channel showed at a given time: the guide's program at that time is played if it is
 * still inside the catch-up window, otherwise the channel is played live.
 */
package app.ui;

import java.util.concurrent.Callable;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class ProgramPlayTask implements Callable {
    public final RemoteServer helper;
    public final Channel channel;
    public final long time;

    public ProgramPlayTask(RemoteServer remoteServer, Channel channel, long time) {
        this.helper = remoteServer;
        this.channel = channel;
        this.time = time;
    }

    @Override
    public final Object call() {
        MainActivity mainActivity = this.helper.activity;
        GuideView guideView = mainActivity.guideView;
        Program program = guideView.findProgramAt(channel, time);
        // A missing program, or one outside the catch-up window measured from now, falls back to
        // live playback; both paths call preparePlayback first.
        if (program != null && GuideView.isWithinCatchupWindow(channel, program, System.currentTimeMillis())) {
            mainActivity.preparePlayback();
            mainActivity.playProgram(channel, program);
        } else {
            mainActivity.preparePlayback();
            mainActivity.playChannel(channel, true);
        }
        return null;
    }
}
