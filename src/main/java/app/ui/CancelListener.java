/*
 * Marks the shared OperationState as cancelled when its dialog is cancelled, so any code polling
 * the volatile flag sees the change.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final OperationState state;

    public CancelListener(OperationState operationState) {
        state = operationState;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        OperationState operationState = state;
        operationState.cancelled = true;
    }
}
