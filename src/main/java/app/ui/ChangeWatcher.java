/*
 * Serves as the text watcher for two inputs, chosen by the constructor. One is a PIN field that
 * closes its dialog and reports the PIN at four characters. The other is a search field that holds
 * its refresh until typing pauses. Only afterTextChanged does any work.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class ChangeWatcher implements TextWatcher {
        public ChangeWatcher(AlertDialog _dialog, PinListener _onPinComplete) { kind = 0; this.owner = _dialog; this.target = _onPinComplete; }
        public ChangeWatcher(SearchController _owner, nl.taltaria.MainActivity _activity) { kind = 1; this.target = _owner; this.owner = _activity; }
        /**
         * owner and target change meaning with kind: dialog and listener for 0, activity and
         * search controller for 1.
         */
        public final int kind; public final Object owner, target;
        @Override
        public void afterTextChanged(Editable s) {
            switch (kind) {
                case 0:
                    final AlertDialog d = (AlertDialog) owner;
                    final PinListener _cb = (PinListener) target;
                    // Fires only at exactly length 4, so text that jumps past 4 in one edit never
                    // reports.
                    if (s.length() == 4) { d.dismiss(); _cb.accept(s.toString()); }
                    return;
                default:
                    Handler _h = ((nl.taltaria.MainActivity) owner).handler;
                    // Cancelling the pending refresh before reposting restarts the 250 ms wait on
                    // each change, so three quick keystrokes give one refresh 250 ms after the
                    // last.
                    _h.removeCallbacks(((SearchController) target).refresher);
                    _h.postDelayed(((SearchController) target).refresher, 250);
                    return;
            }
        }
        @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            switch (kind) {
                case 0: return;
                default: return;
            }
        }
        @Override public void onTextChanged(CharSequence s, int a, int b, int c) {
            switch (kind) {
                case 0: return;
                default: return;
            }
        }
    }
