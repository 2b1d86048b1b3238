/*
 * Builds, on each createRenderers call, an array of six player components in a fixed order from
 * the context, the handler and four listeners. The first two share the stored bandwidthMeter,
 * trackSelector and preferSoftware flag. preferSoftware and trackSelector are mutable and read at
 * call time, so a change applies to the next array built. extensionsEnabled, fixed at
 * construction, picks which of two e.y_2 configurations builds the audio sink passed to the second
 * component.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/** Bouwt de renderers voor een speler. */
public final class RendererFactory {

    public boolean preferSoftware;

    public final boolean extensionsEnabled;
    public final Context context;
    public final A.d_2 bandwidthMeter;
    public s.v_2 trackSelector;

    public RendererFactory(Context context, boolean extensionsEnabled) {
        this.extensionsEnabled = extensionsEnabled;
        this.context = context;
        this.bandwidthMeter = new A.d_2(context);
        this.trackSelector = s.v_2.g;
    }

    public final l.f_2[] createRenderers(Handler handler, l.D_2 videoListener, l.D_2 audioListener, l.D_2 textOutput, l.D_2 metadataOutput) {
        ArrayList renderers = new ArrayList();
        s.v_2 trackSelector = this.trackSelector;
        boolean preferSoftware = this.preferSoftware;
        Context context = this.context;
        A.d_2 bandwidthMeter = this.bandwidthMeter;
        // The fields are copied to locals once, so every component in one array sees the same
        // settings.
        renderers.add(new A.u(context, bandwidthMeter, trackSelector, 5000L, preferSoftware, handler, videoListener));
        n.P_2 audioSink;
        // With extensions enabled, the audio sink is built with the context. Otherwise it is built
        // with an AudioDelaySink in its processing chain.
        if (this.extensionsEnabled) {
            e.y_2 defaultAudioSink = new e.y_2();
            defaultAudioSink.d = context;
            defaultAudioSink.e = n.g_2.c;
            defaultAudioSink.b = false;
            defaultAudioSink.a = false;
            defaultAudioSink.g = n.Q_2.a;
            audioSink = defaultAudioSink.a();
        } else {
            e.y_2 defaultAudioSink2 = new e.y_2(1);
            defaultAudioSink2.a = false;
            defaultAudioSink2.b = false;
            defaultAudioSink2.e = n.g_2.c;
            defaultAudioSink2.f = new Z.o_2(new f.d_2[] { new AudioDelaySink() });
            audioSink = defaultAudioSink2.a();
        }
        renderers.add(new n.T_2(context, bandwidthMeter, trackSelector, preferSoftware, handler, audioListener, audioSink));
        renderers.add(new x.d_2(textOutput, handler.getLooper()));
        renderers.add(new t.b_2(metadataOutput, handler.getLooper()));
        renderers.add(new B.a_2());
        renderers.add(new r.h_2(r.c_2.f));
        // toArray keeps the list order, so the array is in the order added here; the zero-length
        // array only fixes the element type.
        return (l.f_2[]) renderers.toArray(new l.f_2[0]);
    }
}
