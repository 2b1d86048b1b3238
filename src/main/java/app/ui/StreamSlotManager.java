/*
 * Manages a grid of four stream slots, each with a view, player, channel and retry counter held in
 * parallel arrays indexed 0 to 3. showEmptyScreen switches the activity from the main player to
 * the grid and can start a channel in slot 0. showPlayers goes back: it releases every slot and
 * plays a chosen channel in the main player. startStream builds a player for one slot and attaches
 * a PlayerStatusListener, whose failures return through showRetryOrError. updateSlotVolumes, run
 * after each start, leaves only the focused slot audible.
 */
package app.ui;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nl.taltaria.MainActivity;
import nl.taltaria.R;

public final class StreamSlotManager {
    public final MainActivity activity;
    public final View[] slotViews = new View[4];
    public final l.s_2[] slotPlayers = new l.s_2[4];
    public final Channel[] slotChannels = new Channel[4];
    public final int[] slotRetryCounts = new int[4];
    public final View emptyView;
    /**
     * Index of the slot that gets sound and that showPlayers prefers; it starts at slot 0.
     */
    public int focusedSlot = 0;

    public static void showRetryOrError(StreamSlotManager streamSlotManager, int slot, l.G_2 player, TextView textView, Channel channel, String error) {
        int[] retryCounts = streamSlotManager.slotRetryCounts;
        // startStream is the only place that resets the counter to 0, so successive failures of
        // one stream add up here.
        int failures = retryCounts[slot] + 1;
        retryCounts[slot] = failures;
        // Vanaf de derde fout wordt niet meer opnieuw verbonden.
        if (failures > 2) {
            textView.setText(channel.name + "  •  " + error + " (te veel verbindingen bij de provider?)");
        } else {
            textView.setText(channel.name + "  •  " + error + ", opnieuw verbinden…");
            // The retry is posted on the activity's handler with kind 4 and the same player
            // object.
            streamSlotManager.activity.handler.postDelayed(new SlotRetryTask(streamSlotManager, slot, player, 4), 3000);
        }
    }

    public StreamSlotManager(final MainActivity activity)
    {
        this.activity = activity;
        emptyView = activity.findViewById(R.id.stream_empty_view);
        // The ids must follow slot order, because each listener takes its slot index from this
        // loop.
        int[] slotIds = {R.id.stream_slot_0, R.id.stream_slot_1, R.id.stream_slot_2, R.id.stream_slot_3};
        for (int slot = 0; slot < 4; slot++) {
            slotViews[slot] = activity.findViewById(slotIds[slot]);
            slotViews[slot].setOnClickListener(new ChannelClickListener(this, slot));
            slotViews[slot].setOnFocusChangeListener(new FocusIndexListener(this, slot));
        }
    }

    public void showPlayers(Channel preferChannel) {
        // Picks the channel to play: the argument if given, else the focused slot's channel, else
        // the first occupied slot found below. Every occupied slot is released, so leaving the
        // grid stops all slot players.
        Channel firstStream = preferChannel != null ? preferChannel : slotChannels[focusedSlot];
        for (int slot = 0; slot < 4; slot++) {
            if (slotChannels[slot] != null) {
                if (firstStream == null) {
                    firstStream = slotChannels[slot];
                }
                releaseSlot(slot);
            }
        }
        emptyView.setVisibility(View.GONE);
        activity.playerFrame.setVisibility(View.VISIBLE);
        activity.overlay.setVisibility(View.VISIBLE);
        activity.viewMode = 1;
        // With no channel anywhere, the start screen is shown instead of playback.
        if (firstStream == null) {
            activity.showStartScreen();
        } else {
            activity.pendingChannel = null;
            activity.playChannel(firstStream, true);
        }
    }

    public void showEmptyScreen(Channel channel) {
        activity.player.H();
        activity.viewMode = 4;
        activity.hideOverlays();
        activity.sidePanel.setVisibility(View.GONE);
        activity.infoBar.setVisibility(View.GONE);
        activity.overlay.setVisibility(View.GONE);
        activity.playerFrame.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // A given channel is started in slot 0, and focus goes to slot 0 either way.
        if (channel != null) {
            startStream(0, channel);
        }
        slotViews[0].requestFocus();
    }


    public void showAddChannelDialog(int index) {
        ArrayList<Channel> channels = activity.channels;
        ArrayList<String[]> items = new ArrayList<>();
        // The time is taken once, so every row looks up its current program at the same moment.
        long now = System.currentTimeMillis();
        for (Channel channel : channels) {
            Program program = activity.guideView.findProgramAt(channel, now);
            // Each row holds the number and name, plus the current program title, or null when no
            // program is found or it is a placeholder.
            items.add(new String[]{channel.number + "  " + channel.name, (program == null || program.placeholder) ? null : program.title});
        }
        // The picker gets the same channels list, so a chosen position maps back to a Channel.
        activity.showChoiceDialog("Kanaal toevoegen", items, 0, new SlotChannelPicker(this, index, channels, 1));
    }


    /**
     * Calling this twice releases the player only once, because slotPlayers[i] is nulled; the
     * views return to the add icon.
     */
    public void releaseSlot(int i) {
        if (this.slotPlayers[i] != null) {
            this.activity.releasePlayer(this.slotPlayers[i]);
            this.slotPlayers[i] = null;
        }
        this.slotChannels[i] = null;
        this.slotViews[i].findViewById(R.id.slot_player_view).setVisibility(View.GONE);
        this.slotViews[i].findViewById(R.id.slot_status_text).setVisibility(View.GONE);
        this.slotViews[i].findViewById(R.id.slot_add_icon).setVisibility(View.VISIBLE);
    }

    public void startStream(int index, Channel channel) {
        // If accessGuard refuses, nothing in the slot changes. The kind-3 SlotRetryTask is handed
        // to the guard, which runs it (this start again) after a correct PIN.
        if (activity.accessGuard.guardChannel(channel, new SlotRetryTask(this, index, channel, 3))) {
            // Any earlier player in the slot is released before the new one is stored, and the
            // retry count starts over.
            releaseSlot(index);
            this.slotChannels[index] = channel;
            this.slotRetryCounts[index] = 0;
            e.z_2 noDrm = null;
            l.G_2 createPlayer = activity.createPlayer(activity.playerBuilder(null));
            this.slotPlayers[index] = createPlayer;
            SurfaceView playerView = (SurfaceView) this.slotViews[index].findViewById(R.id.slot_player_view);
            playerView.setVisibility(View.VISIBLE);
            createPlayer.F(playerView);
            TextView statusView = (TextView) this.slotViews[index].findViewById(R.id.slot_status_text);
            PlayerStatusListener playerStatusListener = new PlayerStatusListener(this, index, createPlayer, statusView, channel);
            // The listener is registered before the media item is set and playback begins.
            createPlayer.l_3.a(playerStatusListener);

            // Mediaitem voor de stream-URL opbouwen; HLS-streams krijgen een expliciet MIME-type.
            e.v_2 clipping = new e.v_2();
            e.y_2 drmBuilder = new e.y_2(0);
            List keys = Collections.emptyList();
            n0.a0_2 emptyItems = n0.a0_2.n;
            e.A_2 liveBuilder = new e.A_2();
            e.D_2 requestMetadata = e.D_2.a;
            String url = channel.url;
            Uri uri;
            if (url == null) {
                uri = null;
            } else {
                uri = Uri.parse(url);
            }
            // contains() is used rather than endsWith(), so a URL with ".m3u8" followed by a query
            // string still gets the HLS type; all other URLs get null.
            String mimeType = url != null && url.contains(".m3u8") ? "application/x-mpegURL" : null;
            h.a_2.i((Uri) drmBuilder.e == null || (UUID) drmBuilder.d != null);
            e.C_2 localConfig;
            // A null channel url gives a media item with no local configuration.
            if (uri != null) {
                localConfig = new e.C_2(uri, mimeType, (UUID) drmBuilder.d != null ? new e.z_2(drmBuilder) : noDrm, keys, null, emptyItems, null, -9223372036854775807L);
            } else {
                localConfig = null;
            }
            n0.a0_2 mediaItems = n0.I_2.n(new e.G_2("", new e.x_2(clipping), localConfig, new e.B_2(liveBuilder), e.J.H, requestMetadata));
            createPlayer.N();
            ArrayList arrayList = createPlayer.f(mediaItems);
            createPlayer.N();
            createPlayer.C(arrayList, -1, -9223372036854775807L, true);
            createPlayer.y();
            createPlayer.c();
            // The add icon is hidden and the label shows the channel name once the player is set
            // up.
            this.slotViews[index].findViewById(R.id.slot_add_icon).setVisibility(View.GONE);
            statusView.setText(channel.name);
            statusView.setVisibility(View.VISIBLE);
            // Volumes are applied again, so the new player has sound only if its slot is the
            // focused one.
            updateSlotVolumes();
        }
    }

    public void updateSlotVolumes() {
        // The focused slot gets volume 1.0 and every other occupied slot 0.0, so at most one slot
        // is audible.
        for (int i = 0; i < 4; i++) {
            if (this.slotPlayers[i] != null) {
                ((l.G_2) this.slotPlayers[i]).G(i == this.focusedSlot ? 1.0f : 0.0f);
            }
        }
    }

}
