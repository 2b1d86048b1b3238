/*
 * Packs many jobs into one Runnable: target, payload and kind are fixed at construction, and run
 * picks a branch by kind and casts target and payload to what that branch expects, so a mismatched
 * pair throws ClassCastException. Branches cover event reports through the collector reached from
 * an M_2, bookkeeping on the l, o, q and v types, ImageLoader caches, database writes, Recorder's
 * copy loop, menu and VOD screen actions, and a local web server. Kind 16 blocks until the
 * recording ends, and kind 22 blocks until its server socket closes while spawning one kind 23
 * task per connection.
 */
package app.capture;

import A.M_2;
import A.d_2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.ui.Episode;
import app.ui.VodDetails;
import app.ui.ChannelOrganizer;
import app.ui.ImageLoader;
import app.ui.MenuAction;
import app.ui.MenuController;
import app.ui.ParentalControl;
import app.ui.PlaylistUtils;
import app.ui.Recording;
import app.ui.RemoteServer;
import app.ui.StreamStats;
import app.ui.VodBrowser;

import callback.ResultListener;

import e.Y;
import e.a0_2;
import e.k0;

import http.Request;
import http.Response;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import l.f0_2;
import l.i0_2;

import n.Q_2;
import n.T_2;

import nl.taltaria.MainActivity;
import nl.taltaria.Recorder;

import app.ui.StreamHealthStore;

import server.WebServer;

// Runs one of several small callbacks, selected by kind.
public final class DispatchTask implements Runnable {
   /**
    * Values 0 to 22 select their own branch; any other value, such as 23, reaches the default
    * branch that answers one web request.
    */
   public final int kind;
   public final Object target;
   public final Object payload;

   public DispatchTask(Object target, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run() {
      // -9223372036854775807L marks an unset time
      long positionUs = -9223372036854775807L;
      boolean live = false;
      switch(this.kind) {
      case 0: {
         M_2 dispatcher = (M_2)this.target;
         int sdkInt = h.A_2.a;
         l.G_2 player = dispatcher.c.a;
         k0 value = player.a0 = (k0)this.payload;
         l.B_2 event = new l.B_2(value);
         player.l_3.e(25, event);
         return;
      }
      case 1: {
         M_2 dispatcher = (M_2)this.target;
         int sdkInt = h.A_2.a;
         m.g_2 collector = dispatcher.c.a.r;
         m.a_2 eventTime = collector.O();
         // The eventTime from O() is both passed to P and stored in the event; kinds 2 and 6
         // follow the same pattern with codes 1019 and 1012.
         collector.P(eventTime, 1030, new C.l_2(eventTime, (Exception)this.payload, 15));
         return;
      }
      case 2: {
         M_2 dispatcher = (M_2)this.target;
         int sdkInt = h.A_2.a;
         m.g_2 collector = dispatcher.c.a.r;
         m.a_2 eventTime = collector.O();
         collector.P(eventTime, 1019, new C.l_2(eventTime, (String)this.payload, 23));
         return;
      }
      case 3: {
         int port = ((WebServer)this.target).getPort();
         ((ResultListener)this.payload).onResult(port);
         return;
      }
      case 4: {
         l.G_2 player = (l.G_2)this.target;
         i0.w_2 update = (i0.w_2)this.payload;
         // player.C is reduced by update.b and stored back; the rest runs only when the result is
         // exactly 0, e.g. C 3 and b 1 leaves 2, and only c, d and E are recorded.
         int pending = player.C -= update.b;
         // E stays set across updates until the pass that brings C to 0 consumes it, so a D from
         // an earlier update survives later ones without c.
         if(update.c) {
            player.D = update.d;
            player.E = true;
         }

         if(pending == 0) {
            a0_2 timeline = ((f0_2)update.e).a;
            if(!player.c0.a.q() && timeline.q()) {
               player.d0 = -1;
               player.e0 = 0L;
            }

            if(!timeline.q()) {
               List items = Arrays.asList(((l.k0)timeline).h_3);
               // h.a_2.i gets the check that the h_3 array and player.o have equal length, and the
               // loop pairs them by index on that assumption.
               h.a_2.i(items.size() == player.o.size());
               for(int index = 0; index < items.size(); index++) {
                  ((l.F_2)player.o.get(index)).b = (a0_2)items.get(index);
               }
            }

            boolean discontinuity;
            if(player.E) {
               // discontinuity is false only when both the period id b and the position d equal
               // the player's c0 values; a difference in either makes it true.
               if(((f0_2)update.e).b.equals(player.c0.b) && ((f0_2)update.e).d == player.c0.s) {
                  discontinuity = false;
               } else {
                  discontinuity = true;
               }

               if(discontinuity) {
                  // When timeline.q() and b.b() are both false, timeline.h fills the shared
                  // player.n for uid and e_3 is added, e.g. d 2000000 and e_3 500000 give 2500000;
                  // otherwise d is used unchanged.
                  if(!timeline.q() && !((f0_2)update.e).b.b()) {
                     f0_2 info = (f0_2)update.e;
                     v.z_2 periodId = info.b;
                     long startUs = info.d;
                     Object uid = periodId.a;
                     Y period = player.n;
                     timeline.h(uid, period);
                     positionUs = startUs + period.e_3;
                  } else {
                     positionUs = ((f0_2)update.e).d;
                  }
               }
            } else {
               positionUs = -9223372036854775807L;
               discontinuity = false;
            }

            player.E = false;
            player.K((f0_2)update.e, 1, discontinuity, player.D, positionUs, -1);
         }

         return;
      }
      case 5: {
         i0_2 message = (i0_2)this.payload;
         try {
            // The empty synchronized block takes and releases message's monitor, ordering this
            // thread after any earlier writer that held it before a, d and e are read.
            synchronized(message) {}

            try {
               message.a.c(message.d, message.e);
            } finally {
               message.b(true);
            }
            return;
         } catch (l.n_2 error) {
            h.a_2.n("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", error);
            throw new RuntimeException(error);
         }
      }
      case 6: {
         M_2 dispatcher = (M_2)this.target;
         int sdkInt = h.A_2.a;
         m.g_2 collector = dispatcher.c.a.r;
         m.a_2 eventTime = collector.O();
         collector.P(eventTime, 1012, new m.e_2(eventTime, (String)this.payload));
         return;
      }
      case 7: {
         M_2 dispatcher = ((T_2)((d_2)this.target).j).P0;
         Handler handler = dispatcher.b;
         // With no handler in b the payload is dropped and nothing is posted.
         if(handler != null) {
            handler.post(new n.p_2(dispatcher, (Q_2)this.payload, 1));
         }

         return;
      }
      case 8: {
         o.h_2 reference = (o.h_2)this.target;
         o.i_2 manager = reference.m;
         // Nothing is created or added unless manager.x is non-zero and reference.l is false.
         if(manager.x != 0 && !reference.l) {
            Looper looper = manager.B;
            looper.getClass();
            reference.k = manager.b(looper, reference.j, (e.s_2)this.payload, false);
            manager.v.add(reference);
         }

         return;
      }
      case 9: {
         d_2 holder = ((p.r_2)this.target).l;
         Uri uri = ((p.k_2)this.payload).m;
         ((q.b_2)((p.l_2)holder.j).k.m.get(uri)).d(true);
         return;
      }
      case 10: {
         q.b_2 bundle = (q.b_2)this.target;
         bundle.r = false;
         bundle.e((Uri)this.payload);
         return;
      }
      case 11: {
         int liveState = 7;
         v.N_2 mediaPeriod = (v.N_2)this.target;
         P.b_2 headers = mediaPeriod.B;
         C.E_2 seekMap = (C.E_2)this.payload;
         // J keeps the payload only when B is null; with B present a C.v_2 built from the unset
         // time replaces it, while K still comes from the payload.
         mediaPeriod.J = headers == null ? seekMap : new C.v_2(-9223372036854775807L);
         mediaPeriod.K = seekMap.h();
         // live needs Q false and h() returning the unset time; then L is true and M is 7, while
         // any known duration, or Q true, gives L false and M 1.
         if(!mediaPeriod.Q && seekMap.h() == -9223372036854775807L) {
            live = true;
         }

         mediaPeriod.L = live;
         mediaPeriod.M = !live ? 1 : liveState;
         if(mediaPeriod.F) {
            long durationUs = mediaPeriod.K;
            boolean seekable = seekMap.b();
            boolean isLive = mediaPeriod.L;
            mediaPeriod.p.t(durationUs, seekable, isLive);
         } else {
            mediaPeriod.x();
         }

         return;
      }
      case 12: {
         ImageView view = (ImageView)this.payload;
         Object tag = view.getTag();
         String key = (String)this.target;
         // The bitmap is set only while the view's tag still equals the key; a changed or null tag
         // leaves the view alone.
         if(key.equals(tag)) {
            view.setImageBitmap((Bitmap)ImageLoader.bitmapCache.get(key));
         }

         return;
      }
      case 13: {
         Bitmap bitmap = (Bitmap)this.target;
         String key = (String)this.payload;
         if(bitmap != null) {
            ImageLoader.bitmapCache.put(key, bitmap);
         } else {
            ImageLoader.failedUrls.add(key);
         }

         // The waiting list is removed in both outcomes, but its callbacks run only when a bitmap
         // arrived; after a failure they are dropped uncalled.
         List callbacks = (List)ImageLoader.waitingCallbacks.remove(key);
         if(bitmap != null && callbacks != null) {
            for(Runnable callback : (List<Runnable>)callbacks) {
               callback.run();
            }
         }

         return;
      }
      case 14: {
         ((MainActivity)this.target).rebuildChannelState((ArrayList)this.payload, ((MainActivity)this.target).favorites);
         return;
      }
      case 15: {
         StreamHealthStore store = (StreamHealthStore)this.target;
         StreamStats stats = (StreamStats)this.payload;
         store.database.getWritableDatabase()
               .execSQL("INSERT INTO stat(url,ts,start_ms,play_ms,stalls,stall_ms,drops,err,height) VALUES(?,?,?,?,?,?,?,?,?)",
               new Object[]{stats.name, Long.valueOf(stats.createdAt), Long.valueOf(stats.startMs), Long.valueOf(stats.playMs),
               Integer.valueOf(stats.stalls), Long.valueOf(stats.stallMs), Integer.valueOf(stats.drops), stats.lastError, Integer.valueOf(stats.height)});
         return;
      }
      case 16: {
         Recorder recorder = (Recorder)this.target;
         Handler handler = recorder.handler;
         ConcurrentHashMap recordingThreads = Recorder.recordingThreads;
         // rec_post is read as minutes, e.g. 5 gives 300000 ms, and copying goes on that long past
         // stop; the default is 0.
         long postMs = recorder.prefs.getInt("rec_post", 0) * 60000L;
         Recording recording = (Recording)this.payload;
         // bytes starts from the stored size and the file is opened for appending, so a resumed
         // run adds to both.
         long bytes = recording.size;
         try {
            // Urls containing .m3u8 are not copied; the row goes to state 3 with size 0, and the
            // finally below still runs.
            if(recording.url.contains(".m3u8")) {
               recorder.database.updateRecordingState(3, recording.id, 0L);
               return;
            }

            File directory = recorder.getExternalFilesDir("Recordings");
            if(directory == null || !directory.isDirectory() && !directory.mkdirs()) {
               recorder.database.updateRecordingState(3, recording.id, 0L);
               return;
            }

            // A name is chosen only when none is stored, trying buildFileName with 1, 2, 3 and
            // onward until no file exists, e.g. 1 and 2 taken gives 3.
            if(recording.filePath.isEmpty()) {
               File file = new File(directory, Recorder.buildFileName(recording, 1));
               int index = 2;
               while(file.exists()) {
                  file = new File(directory, Recorder.buildFileName(recording, index));
                  index++;
               }
               recording.filePath = file.getAbsolutePath();
            }

            // State 1 is stored before copying, and each pass continues only while the reloaded
            // row still shows state 1.
            recording.state = 1;
            recorder.database.updateRecording(recording);
            byte[] buffer = new byte[65536];
            InputStream input = null;
            try {
               try(FileOutputStream output = new FileOutputStream(recording.filePath, true)) {
                  while(true) {
                     ArrayList found = recorder.database.getRecordings("id=" + recording.id);
                     Recording current;
                     if(found.isEmpty()) {
                        current = null;
                     } else {
                        current = (Recording)found.get(0);
                     }

                     if(current == null) {
                        // the recording entry is gone, so the partial file is dropped
                        new File(recording.filePath).delete();
                        // This return skips the final state update, but both finally blocks still
                        // close the stream and remove the thread entry.
                        return;
                     }

                     if(current.state == 1 && System.currentTimeMillis() < current.stop + postMs) {
                        try {
                           if(input == null) {
                              // The stream is opened on first use and reopened on the next pass
                              // after it ends or fails.
                              input = PlaylistUtils.openFollowingRedirects(current.url);
                           }

                           // copy for at most five seconds, then store the progress
                           long deadline = System.currentTimeMillis() + 5000L;
                           int read = 0;
                           while(System.currentTimeMillis() < deadline) {
                              read = input.read(buffer);
                              if(read <= 0) {
                                 break;
                              }
                              output.write(buffer, 0, read);
                              bytes += (long)read;
                           }

                           // A read of -1 closes the stream so the next pass reopens it; a read of
                           // 0 only ends this slice.
                           if(read < 0) {
                              input.close();
                              input = null;
                           }

                           // Only the size: a stop written meanwhile must not be set back to 1.
                           recorder.database.getWritableDatabase().execSQL("UPDATE rec SET size=? WHERE id=?", new Object[]{Long.valueOf(bytes), Long.valueOf(recording.id)});
                           continue;
                        } catch (IOException error) {
                           if(input != null) {
                              try {
                                 input.close();
                              } catch (IOException ignored) {
                              }
                           }
                           input = null;
                           // After an I/O error the loop waits three seconds and retries; an
                           // interrupt during the wait leaves through the outer catch, which still
                           // stores a final state.
                           Thread.sleep(3000L);
                           continue;
                        }
                     }

                     break;
                  }
               }
            } finally {
               if(input != null) {
                  try {
                     input.close();
                  } catch (IOException ignored) {
                  }
               }
            }

            // Any bytes counted give state 2 and none give 3, e.g. a fresh recording whose stream
            // never delivers data gives 3.
            recorder.database.updateRecordingState(bytes > 0L ? 2 : 3, recording.id, bytes);
         } catch (Exception error) {
            recorder.database.updateRecordingState(bytes > 0L ? 2 : 3, recording.id, bytes);
         } finally {
            // Runs on every exit, including the early returns: the id leaves recordingThreads and
            // a kind 9 TaskRunnable is posted to the recorder's handler.
            recordingThreads.remove(Long.valueOf(recording.id));
            handler.post(new TaskRunnable(9, recorder));
         }

         return;
      }
      case 17: {
         MenuController controller = (MenuController)this.target;
         ParentalControl control = (ParentalControl)this.payload;
         control.setupPinThen(!control.isEnabled(), new MenuAction(controller, 9));
         return;
      }
      case 18: {
         VodBrowser browser = (VodBrowser)this.target;
         browser.activity.openExternal(browser.buildEpisodeUrl((Episode)this.payload));
         return;
      }
      case 19: {
         VodDetails item = (VodDetails)this.payload;
         MainActivity activity = ((VodBrowser)this.target).activity;

         try {
            // The trailer id is appended to a fixed watch link; when no app handles the VIEW
            // intent a message is shown instead of the exception escaping.
            activity.startActivity(new Intent("android.intent.action.VIEW",
                  Uri.parse("https://www.youtube.com/watch?v=" + item.trailer)));
         } catch (ActivityNotFoundException error) {
            activity.showMessage("Geen app voor trailers gevonden");
         }
         return;
      }
      case 20: {
         VodBrowser browser = (VodBrowser)this.target;
         String key = browser.category;
         // Categories are rebuilt only when the payload equals the browser's current category; a
         // payload for another one changes nothing.
         if(((String)this.payload).equals(key)) {
            browser.buildCategories();
            browser.selectCategory(browser.selectedCategory, true, false);
         }

         return;
      }
      case 21: {
         VodBrowser browser = (VodBrowser)this.target;
         String text = "Laden mislukt: " + ((Exception)this.payload).getMessage();
         browser.emptyView.setText(text);
         return;
      }
      case 22: {
         WebServer server = (WebServer)this.target;
         // Accepts until the socket is closed or accept throws; closing the ServerSocket from
         // another thread makes a blocked accept throw and ends the loop.
         while(true) {
            ServerSocket serverSocket = (ServerSocket)this.payload;
            if(serverSocket.isClosed()) {
               return;
            }

            try {
               Socket socket = serverSocket.accept();
               server.executor.execute(new DispatchTask(server, socket, 23));
            } catch (IOException error) {
               return;
            }
         }
      }
      default: {
         WebServer server = (WebServer)this.target;
         try(Socket socket = (Socket)this.payload) {
            // Reads wait at most ten seconds; a timeout drops the connection with no response.
            socket.setSoTimeout(10000);
            Response response;
            try {
               // Peers that are not local get a 403 before any request is read.
               if(!WebServer.isLocalAddress(socket.getInetAddress())) {
                  response = Response.text(403, "Alleen bereikbaar vanaf het thuisnetwerk");
               } else {
                  Request request = WebServer.readRequest(new BufferedInputStream(socket.getInputStream()));
                  socket.getInetAddress();
                  response = ((RemoteServer)server.handler).handleRequest(request);
               }
            } catch (SocketTimeoutException error) {
               return;
            } catch (Exception error) {
               // Any other failure while reading or handling becomes a 500 carrying the exception
               // message.
               response = Response.text(500, "Fout: " + error.getMessage());
            }

            WebServer.writeResponse(socket.getOutputStream(), response);
         } catch (IOException error) {
            // the connection is dropped
         }
         return;
      }
      }
   }
}
