package app.ui;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import nl.taltaria.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote-control callable that returns the JSON description of a channel with
 * its programs, starts playback of a channel, or dispatches a key press to the UI.
 * Behaviour depends on the `kind` field passed at construction time.
 */
public final class ChannelJsonCallable implements Callable {
    public final Object arg;
    public final RemoteServer server;
    public final int kind;

    public ChannelJsonCallable(RemoteServer server, Object argument, int kind) {
        this.kind = kind;
        this.server = server;
        this.arg = argument;
    }

    @Override
    public final Object call() throws JSONException {
        switch (this.kind) {
            case 0: { // getChannel: build JSON of a channel and its programs from 3 hours ago to 24 hours ahead
                RemoteServer server = this.server;
                JSONArray progsJson = new JSONArray();
                long now = System.currentTimeMillis();
                Channel chan = (Channel) this.arg;
                List<Program> programs = server.activity.guideView.loadPrograms(chan);
                Iterator<Program> it = programs.iterator();
                while (it.hasNext()) {
                    Program p = it.next();
                    // 10800000 ms is 3 h and 86400000 ms is 24 h. A program is kept if it overlaps
                    // the window from 3 h ago to 24 h ahead and is not marked missing.
                    if (p.placeholder || p.stop <= now - 10800000 || p.start >= now + 86400000) continue;
                    progsJson.put(RemoteServer.programToJson(p));
                }
                return new JSONObject()
                        .put("channel", server.channelToJson(chan, now))
                        .put("progs", progsJson);
            }
            case 1: { // playChannel: start playback of a channel
                MainActivity activity = this.server.activity;
                activity.hideOverlays();
                activity.playChannel((Channel) this.arg, true);
                return null;
            }
            default: { // sendKey: synthesize a key down/up event for MainActivity
                RemoteServer server = this.server;
                long uptime = SystemClock.uptimeMillis();
                int code = ((Integer) this.arg).intValue();
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The up event is stamped 60 ms later
                // so the pair reads as a short press.
                KeyEvent down = new KeyEvent(uptime, uptime, 0, code, 0);
                MainActivity activity = server.activity;
                activity.dispatchKeyEvent(down);
                activity.dispatchKeyEvent(new KeyEvent(uptime, uptime + 60L, 1, code, 0));
                return null;
            }
        }
    }
}
