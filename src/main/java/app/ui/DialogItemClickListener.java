package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for items in dialogs/list views that dismisses the source
 * dialog and invokes the provided callback with the selected index.
 */
public final class DialogItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final IndexCallback callback;

    public DialogItemClickListener(AlertDialog dialog, IndexCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog is not covered by this one.
        this.dialog.dismiss();
        this.callback.onIndex(position);
    }
}
