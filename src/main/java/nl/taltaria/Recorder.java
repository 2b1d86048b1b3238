package nl.taltaria;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.capture.DispatchTask;
import app.capture.MediaCalls;
import app.capture.PlatformCalls;
import app.ui.Recording;
import app.ui.TvDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Foreground service that records. An alarm starts it at the start of the next planned recording
 * (minus the "rec_pre" minutes); every due recording is copied by its own thread (DispatchTask
 * kind 16) until its end plus "rec_post" minutes. The service stops when nothing is recording.
 */
public final class Recorder extends Service {
    /** Recording id -> copy thread. */
    public static final ConcurrentHashMap<Long, Thread> recordingThreads = new ConcurrentHashMap<>();

    public Handler handler;
    public SharedPreferences prefs;
    public TvDatabase database;

    @Override
    public final void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences("tvz", MODE_PRIVATE);
        database = TvDatabase.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(PlatformCalls.createChannel());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A service started through getForegroundService must call startForeground soon, or the
        // system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(1, PlatformCalls.createNotificationBuilder(this)
                    .setSmallIcon(android.R.drawable.presence_video_online)
                    .setContentTitle("TVZ")
                    .setContentText("Opname bezig")
                    .build());
        processRecordings();
        // The system does not recreate the service after a kill; it is started again by the alarm.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts a copy thread for every due recording that has none, marks recordings whose end
     * passed without being recorded as failed, sets the next alarm and stops the service when no
     * copy is running.
     */
    public final void processRecordings() {
        long now = System.currentTimeMillis();
        // Minutes to milliseconds in long arithmetic so large settings cannot overflow int;
        // rec_pre 5 gives 300000.
        long preMs = prefs.getInt("rec_pre", 0) * 60000L;
        long postMs = prefs.getInt("rec_post", 0) * 60000L;
        // State 1 without a thread is a recording that was interrupted; kind 16 appends to its file.
        for (Recording recording : database.getRecordings("state IN (0,1)")) {
            if (recordingThreads.containsKey(recording.id)) continue;
            // Past its end plus rec_post: a recording that got any bytes is closed as state 2, one
            // that got none as state 3.
            if (now >= recording.stop + postMs) {
                database.updateRecordingState(recording.size > 0 ? 2 : 3, recording.id, recording.size);
            } else if (recording.start - preMs <= now) {
                Thread thread = new Thread(new DispatchTask(this, recording, 16), "rec");
                // Registered before start so that scheduleNextAlarm below and any later pass skip
                // this recording while its thread runs.
                recordingThreads.put(recording.id, thread);
                thread.start();
            }
        }
        // Set before stopping, so the service is started again for the next planned recording.
        scheduleNextAlarm(this);
        if (recordingThreads.isEmpty()) {
            MediaCalls.stopForegroundNotification(this);
            stopSelf();
        }
    }

    /**
     * Sets (or clears) the alarm that starts this service for the next planned recording.
     * Synchronized: callers on different threads must not set an alarm from a stale read.
     */
    public static synchronized void scheduleNextAlarm(Context context) {
        long preMs = context.getSharedPreferences("tvz", MODE_PRIVATE).getInt("rec_pre", 0) * 60000L;
        long next = Long.MAX_VALUE;
        // Only state 0 recordings without a thread count; interrupted state 1 recordings are
        // picked up by processRecordings.
        for (Recording recording : TvDatabase.getInstance(context).getRecordings("state=0"))
            if (!recordingThreads.containsKey(recording.id)) next = Math.min(next, recording.start - preMs);
        AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, Recorder.class);
        // The same request code and intent always give the same PendingIntent, so a new alarm
        // replaces the old one and cancel matches it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
        if (next == Long.MAX_VALUE) {
            alarms.cancel(start);
            return;
        }
        // Without exact-alarm permission on Android 12 and later, setExact is refused, so an
        // inexact alarm is set and may fire late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms())
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, start);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, start);
        else alarms.setExact(AlarmManager.RTC_WAKEUP, next, start);
    }

    /**
     * "channel - title - yyyy-MM-dd HH.mm.ts", with " (n)" before the extension from index 2 on;
     * characters not allowed in file names become "_".
     */
    public static String buildFileName(Recording recording, int index) {
        String name = recording.channel + " - " + recording.title + " - "
                + new SimpleDateFormat("yyyy-MM-dd HH.mm", GuideView.dutchLocale).format(new Date(recording.start));
        // Replaces \ / : * ? " < > | and control characters, e.g. "Nieuws 20:00" becomes "Nieuws
        // 20_00".
        name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        // Index 1 has no suffix; index 2 gives "... (2).ts".
        return name + (index > 1 ? " (" + index + ")" : "") + ".ts";
    }
}
