package app.capture;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import app.ui.CancelListener;
import app.ui.Channel;
import app.ui.ChannelOrganizer;
import app.ui.DialogAction;
import app.ui.DialogChoiceListener;
import app.ui.OperationState;
import app.ui.ParentalControl;
import app.ui.Playlist;
import app.ui.PlaylistUtils;
import app.ui.RemoteServer;
import app.ui.TvDatabase;
import app.ui.VodBrowser;
import app.ui.VodDetails;
import app.ui.VodItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import nl.taltaria.MainActivity;

// Runs one of several small jobs, selected by kind; target, first and second depend on the kind.
public final class CallbackTask implements Runnable {
   public final int kind;
   public final Object target;
   public final Object first;
   public final Object second;

   public CallbackTask(Object target, Object first, Object second, int kind) {
      this.kind = kind;
      this.target = target;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      // Kinds 6 to 10 and 14 are handled by name; every other kind falls to default and removes a
      // VOD history entry.
      switch(this.kind) {
      case 6: {
         // Stores the order map "ord:<scope>" in the kv table, replacing the old rows in one
         // transaction.
         ChannelOrganizer organizer = (ChannelOrganizer)this.target;
         // All rows of one scope share this kind; scope "abc" becomes "ord:abc".
         String orderKind = "ord:" + (String)this.first;
         SQLiteDatabase db = ((TvDatabase)organizer.database).getWritableDatabase();
         db.beginTransaction();
         try {
            // Deleting the whole scope first drops keys no longer in the map; an empty map leaves
            // the scope with no rows.
            db.execSQL("DELETE FROM kv WHERE kind=?", new Object[]{orderKind});
            for(Map.Entry entry : ((Map<?, ?>)this.second).entrySet()) {
               db.execSQL("INSERT OR REPLACE INTO kv(kind,key,val) VALUES(?,?,?)", new Object[]{orderKind, entry.getKey(), entry.getValue()});
            }
            // Without this call endTransaction rolls back, so an exception in any insert keeps the
            // previous order.
            db.setTransactionSuccessful();
         } finally {
            db.endTransaction();
         }
         return;
      }
      case 7: {
         // Freshly loaded channels and favourite URLs are installed on the UI thread.
         ((MainActivity)this.target).rebuildChannelState((ArrayList)this.first, (HashSet)this.second);
         return;
      }
      case 8: {
         // After a correct PIN the channel is remembered, so switching back to it asks no PIN.
         ParentalControl control = (ParentalControl)this.target;
         control.lastChannelKey = ((Channel)this.first).url;
         ((Runnable)this.second).run();
         return;
      }
      case 9: {
         // A playlist sent from the phone is only added after the tv owner confirms it.
         RemoteServer server = (RemoteServer)this.target;
         new AlertDialog.Builder(server.activity).setTitle("Afspeellijst toevoegen?").setMessage((String)this.first)
               .setPositiveButton("OK", new DialogChoiceListener(server, (Playlist)this.second, 1))
               .setNegativeButton("Annuleren", null).show();
         return;
      }
      case 10: {
         // The phone shows the same code; OK hands out a full key, cancel refuses the pairing.
         RemoteServer server = (RemoteServer)this.target;
         OperationState state = (OperationState)this.second;
         new AlertDialog.Builder(server.activity).setTitle("Telefoon koppelen?")
               .setMessage("Code op de telefoon: " + (String)this.first)
               .setPositiveButton("OK", new DialogChoiceListener(server, state, 2))
               .setNegativeButton("Annuleren", new DialogAction(1, state))
               .setOnCancelListener(new CancelListener(state)).show();
         return;
      }
      case 14: {
         // Reloads the VOD list of one type ("m" or "s") on the browser's worker thread.
         VodBrowser browser = (VodBrowser)this.target;
         String type = (String)this.second;
         // The user agent is set for this job only and cleared in finally, also when loading
         // fails.
         PlaylistUtils.userAgent.set((String)this.first);
         try {
            ArrayList<String[]> cats = new ArrayList<>();
            ArrayList<VodItem> items = PlaylistUtils.loadXtreamCategories(browser.buildApiUrl(), type, cats);
            browser.database.replaceVod(type, cats, items);
            // The load time of this type is stored only after replaceVod returned without an
            // exception.
            browser.prefs.edit().putLong("vod_time_" + type, System.currentTimeMillis()).apply();
            // Success and failure both report to the main thread: kind 20 with the type, kind 21
            // with the exception.
            browser.mainHandler.post(new DispatchTask(browser, type, 20));
         } catch (Exception error) {
            browser.mainHandler.post(new DispatchTask(browser, error, 21));
         } finally {
            PlaylistUtils.userAgent.remove();
         }
         return;
      }
      default: {
         // Removes the item's resume position, then rebuilds the buttons without this one.
         VodBrowser browser = (VodBrowser)this.target;
         VodItem item = (VodItem)this.first;
         // Both type and sid must match, so an item of another type with the same stream id keeps
         // its position.
         browser.database.getWritableDatabase().execSQL("DELETE FROM vodpos WHERE type=? AND sid=?", new Object[]{item.type, item.streamId});
         browser.refreshActions(item, (VodDetails)this.second);
         browser.activity.showMessage("Verwijderd uit geschiedenis");
         return;
      }
      }
   }
}
