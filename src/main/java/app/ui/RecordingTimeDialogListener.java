/*
 * When the dialog button is pressed, parses the typed date, time and duration and schedules a
 * recording of the channel between the start and end times. useCustomUrl decides whether the URL
 * is a catch-up URL built from the channel and both times, or the channel's own url. Any parse or
 * validation failure ends in one error message and schedules nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import java.text.SimpleDateFormat;

import nl.taltaria.MainActivity;

public final class RecordingTimeDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SimpleDateFormat dateFormat;
    public final EditText dateField, timeField, durationField;
    public final Channel channel;
    public final boolean useCustomUrl;
    public final Program settings;

    public RecordingTimeDialogListener(MainActivity activity, SimpleDateFormat dateFormat, EditText dateField,
                                EditText timeField, EditText durationField, Channel channel, boolean useCustomUrl,
                                Program settings) {
        this.activity = activity;
        this.dateFormat = dateFormat;
        this.dateField = dateField;
        this.timeField = timeField;
        this.durationField = durationField;
        this.channel = channel;
        this.useCustomUrl = useCustomUrl;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        SimpleDateFormat dateFormat = this.dateFormat;
        EditText dateField = this.dateField, timeField = this.timeField, durationField = this.durationField;
        Program settings = this.settings;
        MainActivity activity = this.activity;
                // Catching Exception covers a malformed date, a non-numeric or empty duration and
                // the IllegalArgumentException below alike.
                try {
                    // Date and time are joined with one space and must match the format together.
                    // t is the start in epoch milliseconds.
                    long d, t = dateFormat.parse(dateField.getText().toString().trim() + " " + timeField.getText().toString().trim()
                            ).getTime();
                    // Duration is hours, optionally followed by :minutes. For example, 1:30 gives
                    // 3600000 + 1800000 = 5400000 ms, and a lone 2 gives 7200000 ms.
                    String[] duration = durationField.getText().toString().trim().split(":");
                    long h = 3600000L * Long.parseLong(duration[0]);
                    if (duration.length > 1) h += 60000L * Long.parseLong(duration[1]);
                    // A start in the past is accepted as long as the end is still ahead of the
                    // current time.
                    if (h <= 0 || (d = t + h) <= System.currentTimeMillis()) throw new IllegalArgumentException(); // duur moet positief zijn en het einde in de toekomst liggen
                    Channel channel = this.channel;
                    activity.scheduleRecording(channel, this.useCustomUrl ? PlaylistUtils.buildCatchupUrl(channel, t, d, System.currentTimeMillis()) : channel.url, t, d);
                } catch (Exception x) {activity.showMessage("Ongeldige datum, tijd of duur");
        }
    }
}
