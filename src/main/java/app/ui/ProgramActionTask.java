/*
 * Callable that hands a VOD action to the activity's task runner and returns null. The constructor
 * used fixes the mode, and with it how extra is cast when call builds the TaskRunnable.
 */
package app.ui;

import java.util.concurrent.Callable;

import nl.taltaria.MainActivity;

public final class ProgramActionTask implements Callable {
    public final Object extra;
    public final int mode;
    public final boolean flag;
    public final RemoteServer helper;
    public final VodItem item;

    /**
     * Mode 0: extra holds a text string, passed with the item and flag to the text-taking
     * TaskRunnable constructor.
     */
    public ProgramActionTask(RemoteServer remoteServer, VodItem item, boolean flag, String text) {
        this.mode = 0;
        this.helper = remoteServer;
        this.item = item;
        this.flag = flag;
        this.extra = text;
    }

    /**
     * Mode 1: extra holds an Episode, so call casts it back and uses the episode-taking
     * TaskRunnable constructor.
     */
    public ProgramActionTask(RemoteServer remoteServer, VodItem item, Episode episode, boolean flag) {
        this.mode = 1;
        this.helper = remoteServer;
        this.item = item;
        this.extra = episode;
        this.flag = flag;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                RemoteServer server = this.helper;
                server.getClass();
                TaskRunnable runnable = new TaskRunnable(server, item, flag, (String) extra);
                MainActivity activity = server.activity;
                activity.runTask(runnable);
                return null;
            default:
                RemoteServer remoteServer = this.helper;
                remoteServer.getClass();
                TaskRunnable episodeRunnable = new TaskRunnable(remoteServer, item, (Episode) extra, flag);
                MainActivity mainActivity = remoteServer.activity;
                mainActivity.runTask(episodeRunnable);
                return null;
        }
    }
}
