/*
 * Reports one of two events through the collector reached from owner.c.a.r, each timed by
 * collector.M applied to m_3.e. The constructor used fixes kind: (owner, int, long) gives 0 with
 * code 1018, and (owner, long, int) gives 1 with code 1021.
 */
package app.capture;

import A.M_2;

public final class OwnerTask implements Runnable {
   public final int kind;
   public final M_2 owner;

   public OwnerTask(M_2 owner, int code, long value) {
      this.kind = 0;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(kind) {
      case 0: {
         int sdkInt = h.A_2.a;
         m.g_2 collector = owner.c.a.r;
         collector.P(collector.M(collector.m_3.e), 1018, new C.l_2(24));
         return;
      }
      default: {
         int sdkInt = h.A_2.a;
         m.g_2 collector = owner.c.a.r;
         collector.P(collector.M(collector.m_3.e), 1021, new C.l_2(29));
         return;
      }
      }
   }

   public OwnerTask(M_2 owner, long value, int code) {
      this.kind = 1;
      this.owner = owner;
   }
}
