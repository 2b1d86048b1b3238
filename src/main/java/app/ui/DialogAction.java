/*
 * Dialog click listener whose behaviour depends on kind. Kind 0 runs target as a Runnable, kind 1
 * marks an OperationState cancelled, and any other kind uses target as a MenuController to open a
 * new source dialog; target must match the kind or the cast throws.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(DialogInterface d, int which) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                return;
            case 1:
                ((OperationState) this.target).cancelled = true;
                return;
            default:
                MenuController owner = (MenuController) this.target;
                Playlist src = new Playlist();
                // Item 0 opens the Xtream dialog with the type preset, and any other index opens
                // the M3U dialog with a fresh Playlist.
                if (which == 0) {
                    src.type = "xtream";
                    owner.showXtreamDialog(src);
                    return;
                }
                owner.showM3uDialog(src);
                return;
        }
    }
}
