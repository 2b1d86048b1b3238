// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import app.playback.Player;
import e.S_2;
import e.U_2;
import e.Y;
import e.k0;
import m.g_2;
import n0.a0_2;
import y.j_2;
import y.p_2;

/**
 * The player. It plays nothing: it keeps what it is given (media items, video output, volume,
 * track-selection parameters) and its prepare/play/seek/stop state, and tells its listeners
 * ({@code l_3}) about state changes.
 */
public class G_2 implements s_2, U_2, Player {
    /** Unset time. */
    public static final long TIME_UNSET = -9223372036854775807L;

    // Library-internal state (not used by the stand-in itself).
    public int C;
    public int D;
    public boolean E;
    public Object K;
    public k0 a0;
    public f0_2 c0 = new f0_2();
    public int d0;
    public long e0;
    public Y n = new Y();
    public g_2 r = new g_2();

    /** Video output set with {@link #F}. */
    public Object N;
    /** Track selector; {@code ((y.p_2) h_3).e()} gives the current parameters. */
    public Object h_3 = new p_2();
    /** Listeners. */
    public final ListenerSet l_3 = new ListenerSet();
    /** One media-source holder per media item. */
    public final List o = new ArrayList();

    public final Context context;
    /** Listener handed to the renderers (video, audio, text, metadata). */
    public final D_2 componentListener = new D_2(this);
    /** Renderers, set by whoever builds the player. */
    public f_2[] renderers = new f_2[0];
    /** Media items (or sources) set with {@link #C}. */
    public final ArrayList mediaItems = new ArrayList();
    public int currentIndex;
    public long positionMs;
    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    public int state = 1;
    public boolean playWhenReady;
    public float volume = 1.0f;

    public G_2(Context context) {
        this.context = context;
    }

    /** Checks that the call is made on the application thread. */
    public void N() {
    }

    /** Turns media items into media sources. */
    public ArrayList f(a0_2 items) {
        return new ArrayList(items);
    }

    /** Sets the media sources, the start index (-1: current) and the start position. */
    public void C(List sources, int startIndex, long startPositionMs, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(sources);
        o.clear();
        for (int i = 0; i < sources.size(); i++) {
            o.add(new F_2());
        }
        if (startIndex >= 0) {
            currentIndex = startIndex;
        } else if (resetPosition) {
            currentIndex = 0;
        }
        if (startPositionMs != TIME_UNSET) {
            positionMs = startPositionMs;
        } else if (resetPosition) {
            positionMs = 0;
        }
        // Says what it was given, so a run from the start command shows what would play.
        for (Object source : sources) {
            Object config = source instanceof e.G_2 ? ((e.G_2) source).localConfiguration : null;
            System.out.println("player: " + (config == null ? source : ((e.C_2) config).uri) + " from " + positionMs + " ms");
        }
    }

    /** Prepare. */
    public void y() {
        if (state == 1) {
            setState(mediaItems.isEmpty() ? 4 : 3);
        }
    }

    /** Play. */
    public void c() {
        playWhenReady = true;
        notifyChanged();
    }

    /** Stop. */
    public void H() {
        setState(1);
    }

    /** Sets the video output. */
    public void F(SurfaceView surfaceView) {
        N = surfaceView;
    }

    /** Sets the volume (0..1). */
    public void G(float volume) {
        this.volume = volume;
    }

    /** Sets the track-selection parameters. */
    public void D(j_2 parameters) {
        ((p_2) h_3).parameters = parameters;
    }

    /** Playback state. */
    public int s() {
        return state;
    }

    /** Play when ready. */
    public boolean r() {
        return playWhenReady;
    }

    /** Updates the playback info. */
    public void K(f0_2 info, int operations, boolean discontinuity, int reason, long positionUs, int index) {
        c0 = info;
    }

    @Override
    public void seekTo(int index, long positionMs) {
        currentIndex = index;
        this.positionMs = positionMs == TIME_UNSET ? 0 : positionMs;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void prepare() {
        y();
    }

    @Override
    public void play() {
        c();
    }

    @Override
    public void pause() {
        playWhenReady = false;
        notifyChanged();
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    /** Unknown: the stand-in loads no media. */
    @Override
    public long getDuration() {
        return TIME_UNSET;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == 3;
    }

    private void setState(int newState) {
        state = newState;
        for (S_2 listener : l_3.listeners) {
            listener.c(newState);
        }
        notifyChanged();
    }

    private void notifyChanged() {
        for (S_2 listener : l_3.listeners) {
            listener.r(this);
        }
    }
}
