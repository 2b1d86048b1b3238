/*
 * Delivers one of two reports about callback through owner's collector, picked by kind: kind 0
 * sends code 1015 timed by O(), and any other kind sends code 1020 timed by M(m_3.e), then clears
 * player.K.
 */
package app.capture;

import A.M_2;

public final class PlayerAction implements Runnable {
   public final int kind;
   public final M_2 owner;
   public final l.g_2 callback;

   public PlayerAction(M_2 owner, l.g_2 callback, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         M_2 owner = this.owner;
         int sdkInt = h.A_2.a;
         l.G_2 player = owner.c.a;
         m.g_2 collector = player.r;
         m.a_2 eventTime = collector.O();
         collector.P(eventTime, 1015, new m.c_2(eventTime, this.callback, 5));
         return;
      }
      default: {
         M_2 owner = this.owner;
         l.g_2 counters = this.callback;
         // synchronizes with writers of the counters before they are reported
         synchronized(counters) {}
         l.D_2 listener = owner.c;
         int sdkInt = h.A_2.a;
         l.G_2 player = listener.a;
         m.g_2 collector = player.r;
         m.a_2 eventTime = collector.M(collector.m_3.e);
         collector.P(eventTime, 1020, new H.a_2(eventTime, counters, 12));
         // K is cleared only after P has been called, so the report is made while K still holds
         // its old value.
         player.K = null;
         return;
      }
      }
   }
}
