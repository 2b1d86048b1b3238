/*
 * One class plays two roles, and the four fields change type with the role. onIndex saves a chosen
 * key action, and accept checks that a repeated PIN matches the first one.
 */
package app.ui;

import java.io.Serializable;

/** Callback for the PIN confirmation and for choosing the action of a key. */
public final class PinCallback implements PinListener, IndexCallback {
    public PinCallback(Object _mc, String _group, Serializable data, Object _act) { this._mc = _mc; this._group = _group; this.data = data; this._act = _act; }
    public final Object _mc; public final String _group; public final Serializable data;
    public final Object _act;
    /**
     * Stores the action id from row idx of the table under "key:<_group>:<first element of data>",
     * the same key format read by TvzUtils.getStoredKeyAction, then redraws the menu.
     */
    @Override public void onIndex(int idx) { MenuController menu = (MenuController) _mc; menu.prefs.edit().putString("key:" + _group + ":" + ((String[])data)[0], ((String[][])_act)[idx][0]).apply(); menu.refreshList(); }
    /**
     * Here _group is the first PIN entered. A match saves it as "pc_pin" and runs the pending
     * action; a mismatch shows a message and reopens the dialog for a new PIN.
     */
    @Override public void accept(String pin) { ParentalControl pc = (ParentalControl) _mc; if (_group.equals(pin)) { pc.prefs.edit().putString("pc_pin", _group).apply(); ((Runnable) _act).run(); } else { pc.activity.showMessage("PIN komt niet overeen, Probeer opnieuw."); pc.showPinDialog("Voer nieuwe PIN in", (String) data, new MenuCallback(pc, (String) data, (Runnable) _act, 1)); } }
}
