/*
 * Carries a holder, an argument and a time into a Runnable that does one of three jobs, chosen by
 * kind: an event report through holder's M_2, deleting a stored reminder row, or starting a movie
 * at a position. The fields are final and set once, so the task can be built on one thread and run
 * later on another.
 */
package app.capture;

import A.M_2;

import android.database.sqlite.SQLiteOpenHelper;

import app.ui.VodBrowser;
import app.ui.VodItem;

import nl.taltaria.MainActivity;

public final class DeferredAction implements Runnable {
   public final int kind;
   public final Object holder;
   public final Object argument;
   public final long timestamp;

   public DeferredAction(Object holder, Object argument, long timestamp, int kind) {
      this.kind = kind;
      this.holder = holder;
      this.argument = argument;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      switch(kind) {
      case 0: {
         M_2 dispatcher = (M_2)holder;
         int sdkInt = h.A_2.a;
         l.G_2 player = dispatcher.c.a;
         m.g_2 collector = player.r;
         m.a_2 eventTime = collector.O();
         collector.P(eventTime, 26, new H.a_2(eventTime, argument, timestamp));
         // The extra event goes out only when argument is the very object held in player.N,
         // compared by reference.
         if(player.N == argument) {
            C.l_2 event = new C.l_2(10);
            player.l_3.e(26, event);
         }
         return;
      }
      case 1: {
         SQLiteOpenHelper helper = ((MainActivity)holder).database;
         String url = ((String[])argument)[0];
         helper.getWritableDatabase()
               .execSQL("DELETE FROM reminder WHERE url=? AND start=?", new Object[]{url, Long.valueOf(timestamp)});
         return;
      }
      default:
         ((VodBrowser)holder).playMovie((VodItem)argument, timestamp);
         return;
      }
   }
}
