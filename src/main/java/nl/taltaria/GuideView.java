/*
 * Draws a scrollable TV guide grid, with channels as rows down the left, a half-hour time axis
 * across the top, and each channel's programmes as rounded cells placed by their start and stop
 * times. Key presses change three targets: the selected channel index, the selected time and the
 * window start. Each change goes through updateSelection, which invalidates the view and reports
 * the selected channel and programme to the activity. onDraw eases animated copies of the row,
 * window and focus-block positions toward those targets and keeps requesting frames until they
 * settle. Programme lists come from loadPrograms, which queries the database once per channel and
 * time shift, fills gaps with placeholder entries and keeps the result in an LRU cache.
 */
package nl.taltaria;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ui.Channel;
import app.ui.GuideRedrawTask;
import app.ui.GuideRefreshTask;
import app.ui.ImageLoader;
import app.ui.Program;
import app.ui.TvDatabase;
import app.ui.TvzUtils;

public final class GuideView extends View {
  /**
   * Used by all three date formats below, so weekday and month names come out in Dutch.
   */
  public static final Locale dutchLocale = new Locale("nl", "NL");
  /**
   * How far ahead of now loadPrograms fetches; fetchEnd is now plus 8 days.
   */
  private static final long EPG_FETCH_DAYS = 8;

  public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final RectF cellRect = new RectF();
  /**
   * Labels ordinary half-hour slots; midnight slots use dateTimeFormat so the day change is
   * visible, and headerFormat prints the current time at the top left.
   */
  public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", dutchLocale);
  public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE d MMM, HH:mm", dutchLocale);
  public final SimpleDateFormat headerFormat = new SimpleDateFormat("EEE d MMM HH:mm", dutchLocale);
  /**
   * Handed to ImageLoader.loadBitmap with each channel logo request.
   */
  public final GuideRedrawTask imageCallback = new GuideRedrawTask(this, 0);
  public TvDatabase database;
  public SharedPreferences prefs;
  /**
   * Starts as an empty list so size and isEmpty checks work before setChannels is called.
   */
  public List<Channel> channels = Collections.emptyList();
  /**
   * The row whose id matches gets a coloured marker bar at its left edge.
   */
  public String selectedChannelId = "";
  /**
   * Keys have the form "channelId|start", the same form drawProgramTitle builds to decide whether
   * a programme gets a dot.
   */
  public Set<String> recordingKeys = Collections.emptySet();
  public Set<String> reminderKeys = Collections.emptySet();
  public boolean showChannelNumbers = true;
  public boolean showLogos = true;
  public int selectedIndex;
  /**
   * Index of the first fully scrolled-in row; onDraw animates toward it through animTopRow.
   */
  public int topRow;
  /**
   * Left edge of the grid in epoch ms; resetTimeWindow sets it to a half-hour multiple and the
   * arrow keys move it in 30-minute steps, so it stays aligned.
   */
  public long windowStart;
  /**
   * The instant used to find the selected programme on the selected channel; moving between
   * channels keeps it, so the selection lands on whatever airs then.
   */
  public long selectedTime;
  public boolean selectionInPast;
  /**
   * Set by the first press of DPAD_LEFT on a live programme and cleared by a repeat or by key
   * release; it separates a short press (exit) from a hold (step back in time).
   */
  public boolean longPressArmed;
  public MainActivity activity;
  /**
   * LruCache's default sizeOf counts entries, so up to 400 programme lists are kept, one per EPG
   * id, playlist id and time shift.
   */
  public final LruCache<String, List<Program>> programCache = new LruCache<>(400);

  // Fraksjonell animasjon: draw interpolerer mot målverdiene med frame-rate-uavhengig
  // eksponensiell utjevning, så scrolling glir jevnt heller enn å hoppe.
  public float animTopRow = -1;
  /**
   * animTopRow's -1 tells onDraw to snap all animated values to their targets on the next frame
   * instead of easing; setChannels and selectChannel reset it this way.
   */
  public float animSelectedRow;
  public double animWindowStart;
  public double animTime;
  public double animWindowEnd;
  /**
   * Uptime of the last animated frame, or 0 when idle, so the first frame after idling uses a
   * fixed factor instead of a huge elapsed time.
   */
  public long lastFrameTime;

  /**
   * Moves anim by factor of the remaining distance and snaps when within snap; for example anim 0,
   * target 100, factor 0.3 gives 30, then 51, and so on until the gap is under snap.
   */
  public static double interpolate(double anim, double target, float factor, float snap) {
    double next = anim + (target - anim) * factor;
    return Math.abs(target - next) < snap ? target : next;
  }

  /**
   * Run once when the view is attached and removed from the pending callbacks on detach.
   */
  public final GuideRefreshTask invalidateRunnable = new GuideRefreshTask(0, this);
  public int colorBackground;
  public final int colorFocus;
  public final int colorFocusRow;
  public final int colorText;
  public final int colorMuted;
  public final int colorRecording;
  public final int colorProgram;
  public final int colorCurrentProgram;
  public final int colorHeaderLine;
  public final int colorSelection;
  /**
   * scale is the screen width relative to 1920 px, so every size below is designed for a 1920-wide
   * screen.
   */
  public final float scale;
  public final float rowHeight;
  public final float headerHeight;
  public final float timeColumnWidth;
  /**
   * 320 scaled px per 30 minutes; at scale 1 one hour is 640 px and one pixel is about 5.6
   * seconds.
   */
  public final float pixelsPerMs;

  public GuideView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scale = getResources().getDisplayMetrics().widthPixels / 1920f;
    rowHeight = 78 * scale;
    headerHeight = 62 * scale;
    timeColumnWidth = 540 * scale;
    pixelsPerMs = 320 * scale / (30 * 60_000f);
    colorFocus = TvzUtils.resolveThemeAttribute(context, R.attr.colorFocus);
    colorFocusRow = TvzUtils.resolveThemeAttribute(context, R.attr.colorFocusRow);
    colorText = TvzUtils.loadColorStateList(context, R.color.tvz_text).getDefaultColor();
    colorMuted = TvzUtils.loadColorStateList(context, R.color.tvz_text_muted).getDefaultColor();
    colorRecording = TvzUtils.resolveThemeAttribute(context, R.attr.colorRecording);
    colorProgram = TvzUtils.resolveThemeAttribute(context, R.attr.colorProgram);
    colorCurrentProgram = TvzUtils.resolveThemeAttribute(context, R.attr.colorCurrentProgram);
    colorHeaderLine = TvzUtils.resolveThemeAttribute(context, R.attr.colorHeaderLine);
    colorSelection = TvzUtils.resolveThemeAttribute(context, R.attr.colorSelection);
    // While the background equals colorFocus, onDraw fills the channel column opaquely; any other
    // background is drawn there with partial alpha.
    colorBackground = colorFocus;
    float fontScale = getResources().getConfiguration().fontScale;
    // Text sizes follow both screen width and the user's font scale.
    titlePaint.setTextSize(28 * scale * fontScale);
    timePaint.setTextSize(24 * scale * fontScale);
    setFocusable(true);
    setFocusableInTouchMode(true);
    // Gives windowStart and selectedTime valid values before the first draw or key press.
    resetTimeWindow();
  }

  @Override public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    invalidateRunnable.run();
  }

  @Override public final void onDetachedFromWindow() {
    removeCallbacks(invalidateRunnable);
    super.onDetachedFromWindow();
  }

  public final int getVisibleRowCount() {
    // Before layout the height is 0, so eight rows are assumed; the result is at least 1, so
    // centring and paging never divide by or step by zero.
    float height = getHeight() > 0 ? getHeight() - headerHeight : 8 * rowHeight;
    return Math.max(1, (int) (height / rowHeight));
  }

  public final void setChannels(int selectedIndex, List<Channel> channels) {
    this.channels = channels;
    // Clamped to the list; for an empty list size minus one is -1 and the max makes it 0, which
    // getSelectedChannel never reads because it checks isEmpty first.
    this.selectedIndex = Math.max(0, Math.min(selectedIndex, channels.size() - 1));
    resetTimeWindow();
    // Centres the selection; with 10 visible rows and index 25, topRow becomes 20.
    topRow = Math.max(0, this.selectedIndex - getVisibleRowCount() / 2);
    // Makes the next frame snap to the new list instead of animating from the old one.
    animTopRow = -1;
    updateSelection();
  }

  public final void selectChannel(int index) {
    // Out-of-range indexes are ignored here, whereas moveSelection clamps them.
    if (index < 0 || index >= channels.size()) return;
    selectedIndex = index;
    topRow = Math.max(0, selectedIndex - getVisibleRowCount() / 2);
    resetTimeWindow();
    animTopRow = -1;
    updateSelection();
  }

  public final void resetTimeWindow() {
    long now = System.currentTimeMillis();
    // Rounds down to a multiple of 30 minutes of epoch time, so a window opened at 14:47:10 UTC
    // starts at 14:30:00 UTC.
    windowStart = now - now % (30 * 60_000L);
    selectedTime = now;
    selectionInPast = false;
  }

  public final void updateSelection() {
    invalidate();
    // Without an activity only the redraw happens.
    if (activity != null) activity.onGuideSelectionChanged(getSelectedChannel(), getSelectedProgram());
  }

  public final Channel getSelectedChannel() {
    return channels.isEmpty() ? null : channels.get(selectedIndex);
  }

  public final Program getSelectedProgram() {
    Channel channel = getSelectedChannel();
    return channel == null ? null : findProgramAt(channel, selectedTime);
  }

  /**
   * Linear scan with start inclusive and stop exclusive, so at a boundary the later programme
   * wins; loadPrograms covers every instant from its fetchStart to fetchEnd, so null means the
   * time lies outside that range.
   */
  public final Program findProgramAt(Channel channel, long time) {
    for (Program program : loadPrograms(channel)) {
      if (program.start <= time && time < program.stop) return program;
    }
    return null;
  }

  public final void moveSelection(int index) {
    if (channels.isEmpty()) return;
    // Clamps the index, then scrolls only as far as needed; with topRow 0, 8 visible rows and
    // index 8, topRow becomes 1.
    selectedIndex = Math.max(0, Math.min(index, channels.size() - 1));
    int visibleRows = getVisibleRowCount();
    if (selectedIndex < topRow) topRow = selectedIndex;
    else if (selectedIndex >= topRow + visibleRows) topRow = selectedIndex - visibleRows + 1;
    updateSelection();
  }

  public final List<Program> loadPrograms(Channel channel) {
    long shiftMs = 0;
    if (prefs != null) {
      // The Integer.MIN_VALUE default marks "no channel entry", so a channel shift of 0 still
      // overrides its group's shift.
      int minutes = prefs.getInt("shift:" + channel.id, Integer.MIN_VALUE);
      if (minutes == Integer.MIN_VALUE) minutes = prefs.getInt("shiftg:" + channel.group, 0);
      // Multiplying by a long avoids int overflow for large minute values.
      shiftMs = minutes * 60_000L;
    }
    // The shift is part of the key, so changing it yields a new list instead of a stale one.
    String cacheKey = channel.epgId + "\n" + channel.playlistId + "\n" + shiftMs;
    List<Program> cached = programCache.get(cacheKey);
    if (cached != null) return cached;
    long now = System.currentTimeMillis();
    long halfHour = 30L * 60_000;
    // Starts at the half-hour floor of now minus the larger of 12 hours and the catch-up days;
    // with catchupDays 3 that is 72 hours back.
    long fetchStart = now - now % halfHour - Math.max(12 * 3600_000L, channel.catchupDays * (24 * 3600_000L));
    long fetchEnd = now + EPG_FETCH_DAYS * 24 * 3600_000L;
    List<Program> raw = Collections.emptyList();
    // With no EPG id or no database, raw stays empty and the result is one placeholder spanning
    // the whole range.
    if (!channel.epgId.isEmpty() && database != null) {
      List<Program> fromDb = new ArrayList<>();
      raw = fromDb;
      // The bounds are shifted back by shiftMs because stored times are unshifted; stop >
      // start-bound and start < end-bound selects every programme overlapping the range, and ORDER
      // BY start is what the gap filling below relies on.
      try (Cursor cursor = database.getReadableDatabase().rawQuery(
          "SELECT start,stop,title,descr FROM prog WHERE epg=? AND stop>? AND start<? ORDER BY start",
          new String[] {channel.epgId, String.valueOf(fetchStart - shiftMs),
              String.valueOf(fetchEnd - shiftMs)})) {
        while (cursor.moveToNext()) {
          fromDb.add(new Program(cursor.getLong(0), cursor.getLong(1),
              cursor.getString(2), cursor.getString(3)));
        }
      }
    }
    // Fyll kun reelle gap (ingen programmeringsdata).
    List<Program> result = new ArrayList<>();
    // End of the time already covered by result; each added programme advances it to its stop.
    long cursor = fetchStart;
    for (Program program : raw) {
      if (shiftMs != 0) {
        // Shifted copies are made so rows read from the database are not changed.
        program = new Program(program.start + shiftMs, program.stop + shiftMs, program.title, program.description);
      }
      // Skips programmes that end inside time already covered, such as overlapping duplicates.
      if (program.stop <= cursor) continue;
      // Inserts a placeholder for uncovered time; with cursor at 20:00 and the next start at
      // 20:15, a 20:00–20:15 entry is added.
      if (program.start > cursor) {
        Program gap = new Program(cursor, program.start, "Geen informatie", null);
        gap.placeholder = true;
        result.add(gap);
      }
      result.add(program);
      cursor = program.stop;
    }
    // Extends coverage to fetchEnd so lookups anywhere in the fetched range find an entry.
    if (cursor < fetchEnd) {
      Program gap = new Program(cursor, fetchEnd, "Geen informatie", null);
      gap.placeholder = true;
      result.add(gap);
    }
    programCache.put(cacheKey, result);
    return result;
  }

  public static boolean isWithinCatchupWindow(Channel channel, Program program, long now) {
    // True only for real programmes on catch-up channels that started before now and no earlier
    // than catchupDays back; with catchupDays 2 that means a start within the last 48 hours.
    return channel.catchupDays > 0 && !program.placeholder
        && program.start < now && program.start >= now - channel.catchupDays * (24 * 3600_000L);
  }

  public final void drawProgramTitle(Canvas canvas, Channel channel, Program program,
      float left, float right, float rowTop, boolean active, long now) {
    float paddingX = 16 * scale;
    // Programmes that start left of the visible grid get their title at the grid edge instead of
    // off-screen.
    float actualLeft = Math.max(left, timeColumnWidth);
    float textLeft = actualLeft + paddingX;
    float textRight = right - paddingX;
    float titleWidth = textRight - textLeft;
    // Same "channelId|start" form as recordingKeys and reminderKeys.
    String programKey = channel.id + "|" + program.start;
    boolean recording = recordingKeys.contains(programKey);
    boolean reminder = reminderKeys.contains(programKey);
    // The dot is drawn only when the cell leaves more than 40 scaled px for text, and then 28 px
    // is taken from the title width for it.
    if ((recording || reminder) && titleWidth > 40 * scale) {
      fillPaint.setColor(recording ? colorRecording : active ? colorFocus : colorMuted);
      canvas.drawCircle(right - 24 * scale, rowTop + rowHeight / 2, 7 * scale, fillPaint);
      titleWidth -= 28 * scale;
    }
    if (titleWidth > 20 * scale) {
      // Active titles use the focus colour; real programmes that have not ended or are still
      // replayable use the normal text colour, and everything else is muted.
      int color = active ? colorFocus
          : !program.placeholder && (program.stop > now || isWithinCatchupWindow(channel, program, now))
              ? colorText : colorMuted;
      titlePaint.setColor(color);
      CharSequence title = TextUtils.ellipsize(program.title, titlePaint, titleWidth, TextUtils.TruncateAt.END);
      canvas.drawText(title, 0, title.length(), textLeft,
          rowTop + rowHeight / 2 + titlePaint.getTextSize() / 3, titlePaint);
    }
  }

  @Override public final void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    long now = System.currentTimeMillis();
    canvas.drawColor(colorBackground);
    Program selectedProgram = getSelectedProgram();
    // Fokusblokka følger valgt program, avgrenset til det synlige tidsvinduet.
    double targetStart = selectedProgram == null
        ? selectedTime : Math.max(selectedProgram.start, windowStart - 30 * 60_000);
    double targetEnd = selectedProgram == null
        ? selectedTime : Math.min(selectedProgram.stop,
            windowStart + (long) ((Math.max(getWidth(), 1) - timeColumnWidth) / pixelsPerMs) + 30 * 60_000);
    // The -1 sentinel snaps every animated value to its target.
    if (animTopRow < 0) {
      animTopRow = topRow;
      animWindowStart = windowStart;
      animSelectedRow = selectedIndex;
      animTime = targetStart;
      animWindowEnd = targetEnd;
    }
    long uptime = SystemClock.uptimeMillis();
    // Frame-rate independent easing: factor is 1 - exp(-dt/40) with dt capped at 50 ms, about 0.33
    // at 16 ms and 0.71 at the cap; the first frame after idling uses 0.3.
    float factor = lastFrameTime == 0 ? 0.3f
        : (float) (1 - Math.exp(-Math.min(uptime - lastFrameTime, 50) / 40.0));
    float nextTopRow = animTopRow + (topRow - animTopRow) * factor;
    // Snaps once within 0.002 rows so the animation ends exactly on the integer row.
    animTopRow = Math.abs(topRow - nextTopRow) < 0.002f ? topRow : nextTopRow;
    float nextSelectedRow = animSelectedRow + (selectedIndex - animSelectedRow) * factor;
    animSelectedRow = Math.abs(selectedIndex - nextSelectedRow) < 0.002f ? selectedIndex : nextSelectedRow;
    // The snap distance is half a pixel expressed in milliseconds.
    animWindowStart = interpolate(animWindowStart, windowStart, factor, 0.5f / pixelsPerMs);
    animTime = interpolate(animTime, targetStart, factor, 0.5f / pixelsPerMs);
    animWindowEnd = interpolate(animWindowEnd, targetEnd, factor, 0.5f / pixelsPerMs);
    boolean animating = animTopRow != topRow || animSelectedRow != selectedIndex
        || animWindowStart != windowStart || animTime != targetStart
        || animWindowEnd != targetEnd;
    // Frames keep being requested only while something is still moving; resetting lastFrameTime to
    // 0 makes the next start use the fixed factor.
    lastFrameTime = animating ? uptime : 0;
    if (animating) postInvalidateOnAnimation();
    titlePaint.setColor(colorText);
    float textY = headerHeight / 2 + titlePaint.getTextSize() / 3;
    canvas.drawText(headerFormat.format(new Date(now)), 32 * scale, textY, titlePaint);
    timePaint.setColor(colorMuted);
    Calendar calendar = Calendar.getInstance();
    // Starts at the half-hour boundary at or before the animated window start and stops once a
    // slot's x passes the right edge.
    for (long slot = (long) animWindowStart - (long) animWindowStart % (30 * 60_000L);
        (float) (slot - animWindowStart) * pixelsPerMs + timeColumnWidth <= width; slot += 30 * 60_000L) {
      float x = (float) (slot - animWindowStart) * pixelsPerMs + timeColumnWidth;
      calendar.setTimeInMillis(slot);
      // Calendar uses the default time zone, so midnight here is local midnight.
      boolean midnight = calendar.get(Calendar.HOUR_OF_DAY) == 0
          && calendar.get(Calendar.MINUTE) == 0;
      String label = midnight ? dateTimeFormat.format(calendar.getTime()) : timeFormat.format(calendar.getTime());
      float labelX = x - timePaint.measureText(label) / 2;
      // Labels whose left edge would reach more than 160 scaled px into the channel column are
      // skipped.
      if (labelX < timeColumnWidth - 160 * scale) continue;
      canvas.drawText(label, labelX, textY, timePaint);
    }
    fillPaint.setColor(colorHeaderLine);
    canvas.drawRect(0, headerHeight - 2 * scale, width, headerHeight, fillPaint);
    canvas.save();
    // Rows are clipped below the header; the matching restore comes after the focus block.
    canvas.clipRect(0, headerHeight, width, height);
    double rightTime = animWindowStart + (width - timeColumnWidth) / pixelsPerMs + 1.0;
    // Truncating the fractional top row makes a partly scrolled row start above the header, where
    // the clip hides it.
    int first = (int) animTopRow;
    float selectedTop = 0, selectedLeft = 0, selectedRight = 0;
    Channel selectedChannel = null;
    for (int index = first; index < channels.size(); index++) {
      float rowTop = headerHeight + (index - animTopRow) * rowHeight;
      if (rowTop > height) break;
      Channel channel = channels.get(index);
      boolean selected = index == selectedIndex;
      canvas.save();
      // Confines programme cells to this row's part of the grid so they cannot cover the channel
      // column.
      canvas.clipRect(timeColumnWidth, rowTop, width, rowTop + rowHeight);
      for (Program program : loadPrograms(channel)) {
        // The list is sorted by start, so once a programme starts past the right edge the rest can
        // be skipped.
        if (program.stop <= animWindowStart) continue;
        if (program.start >= rightTime) break;
        float left = (float) (program.start - animWindowStart) * pixelsPerMs + timeColumnWidth;
        float right = (float) (program.stop - animWindowStart) * pixelsPerMs + timeColumnWidth;
        boolean current = program.start <= now && now < program.stop;
        // Compared by identity; both come from loadPrograms, which returns the cached list when
        // present, and the geometry is kept for the title over the focus block.
        if (selected && program == selectedProgram) {
          selectedTop = rowTop;
          selectedLeft = left;
          selectedRight = right;
          selectedChannel = channel;
        }
        cellRect.set(left + 2 * scale, rowTop + 2 * scale, right - 2 * scale, rowTop + rowHeight - 2 * scale);
        fillPaint.setColor(current && !program.placeholder ? colorCurrentProgram : colorProgram);
        canvas.drawRoundRect(cellRect, 6 * scale, 6 * scale, fillPaint);
        if (current && !program.placeholder) {
          fillPaint.setColor(colorRecording);
          float markerLeft = Math.max(cellRect.left, timeColumnWidth);
          // Progress bar up to now; 15 minutes into a 60-minute programme it covers a quarter of
          // the cell.
          float markerRight = left + (now - program.start) * pixelsPerMs;
          canvas.drawRect(markerLeft, cellRect.bottom - 3 * scale, markerRight, cellRect.bottom, fillPaint);
        }
        // Titles are drawn inactive here; the selected one is redrawn active on top of the focus
        // block.
        drawProgramTitle(canvas, channel, program, left, right, rowTop, false, now);
      }
      canvas.restore();
      // The selected row gets colorFocusRow; other rows get colorFocus, or the background with
      // alpha 0xE0 once it differs.
      fillPaint.setColor(selected ? colorFocusRow
          : colorBackground == colorFocus ? colorFocus : colorBackground & 0x00FFFFFF | 0xE0000000);
      canvas.drawRect(0, rowTop, timeColumnWidth, rowTop + rowHeight, fillPaint);
      if (channel.id.equals(selectedChannelId)) {
        fillPaint.setColor(colorRecording);
        canvas.drawRect(0, rowTop + 8 * scale, 6 * scale, rowTop + rowHeight - 8 * scale, fillPaint);
      }
      float logoLeft = 32 * scale;
      if (showChannelNumbers) {
        timePaint.setColor(colorMuted);
        String number = String.valueOf(channel.number);
        canvas.drawText(number, 32 * scale, rowTop + rowHeight / 2 + timePaint.getTextSize() / 3, timePaint);
        // The logo starts at least 70 scaled px after the number, or further for wide numbers.
        logoLeft = 32 * scale + Math.max(70 * scale, 16 * scale + timePaint.measureText(number));
      }
      if (showLogos) {
        // Nothing is drawn when null is returned, but the space is still reserved below.
        Bitmap logo = ImageLoader.loadBitmap(channel.logo, imageCallback);
        if (logo != null) {
          float logoWidth = 90 * scale;
          // Fits the logo into a 90 by 60 box keeping its aspect ratio; a 200 by 100 logo at scale
          // 1 gets ratio min(0.45, 0.6) = 0.45 and is drawn 90 by 45.
          float ratio = Math.min(logoWidth / logo.getWidth(), 60 * scale / logo.getHeight());
          float drawWidth = logo.getWidth() * ratio;
          float drawHeight = logo.getHeight() * ratio;
          cellRect.set(logoLeft + (logoWidth - drawWidth) / 2, rowTop + (rowHeight - drawHeight) / 2,
              logoLeft + (logoWidth + drawWidth) / 2, rowTop + (rowHeight + drawHeight) / 2);
          canvas.drawBitmap(logo, null, cellRect, null);
        }
        // Advancing even when no logo was drawn keeps channel names aligned.
        logoLeft += 110 * scale;
      }
      titlePaint.setColor(colorText);
      // Reserves room at the right for the catch-up ring drawn below.
      float titleSpace = timeColumnWidth - (channel.catchupDays > 0 ? 64 * scale : 20 * scale);
      CharSequence channelName = TextUtils.ellipsize(channel.name, titlePaint, titleSpace - logoLeft, TextUtils.TruncateAt.END);
      canvas.drawText(channelName, 0, channelName.length(), logoLeft,
          rowTop + rowHeight / 2 + titlePaint.getTextSize() / 3, titlePaint);
      if (channel.catchupDays > 0) {
        fillPaint.setColor(colorMuted);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(3 * scale);
        canvas.drawCircle(timeColumnWidth - 40 * scale, rowTop + rowHeight / 2, 12 * scale, fillPaint);
        // fillPaint is shared by all drawing, so the style goes back to FILL.
        fillPaint.setStyle(Paint.Style.FILL);
      }
    }
    // Drawn after all rows so the block lies over the cells, using the animated row and times so
    // it glides.
    if (selectedProgram != null) {
      canvas.clipRect(timeColumnWidth, headerHeight, width, height);
      float rowTop = headerHeight + (animSelectedRow - animTopRow) * rowHeight;
      cellRect.set((float) (animTime - animWindowStart) * pixelsPerMs + timeColumnWidth + 2 * scale,
          rowTop + 2 * scale,
          (float) (animWindowEnd - animWindowStart) * pixelsPerMs + timeColumnWidth - 2 * scale,
          rowTop + rowHeight - 2 * scale);
      fillPaint.setColor(colorSelection);
      canvas.drawRoundRect(cellRect, 6 * scale, 6 * scale, fillPaint);
      if (selectedChannel != null) {
        // Clipped to the block so the title cannot spill out; it is drawn only when the selected
        // programme's cell was visited in this frame.
        canvas.clipRect(cellRect);
        drawProgramTitle(canvas, selectedChannel, selectedProgram, selectedLeft, selectedRight, selectedTop, true, now);
      }
    }
    // Removes the row and focus-block clips so the now-line can cross the whole grid height.
    canvas.restore();
    float currentX = (float) (now - animWindowStart) * pixelsPerMs + timeColumnWidth;
    // The now-line is drawn only when the current time falls inside the visible grid.
    if (currentX >= timeColumnWidth && currentX <= width) {
      fillPaint.setColor(colorRecording);
      canvas.drawRect(currentX - 1.5f * scale, headerHeight, currentX + 1.5f * scale, height, fillPaint);
      canvas.drawCircle(currentX, headerHeight, 6 * scale, fillPaint);
    }
  }

  @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // With no channels, keys go to the default handling.
    if (channels.isEmpty()) return super.onKeyDown(keyCode, event);
    long now = System.currentTimeMillis();
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        moveSelection(selectedIndex - 1);
        return true;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        moveSelection(selectedIndex + 1);
        return true;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_MEDIA_REWIND: {
        Program current = getSelectedProgram();
        Channel channel = getSelectedChannel();
        // The programme before the current one is the one covering one millisecond before its
        // start.
        Program target = current != null ? findProgramAt(channel, current.start - 1) : null;
        boolean replayablePast = target != null && !target.placeholder && channel.catchupDays > 0
            && target.start >= now - channel.catchupDays * (24 * 3600_000L);
        boolean leftKey = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        // Moving back is allowed only from a future programme or onto a replayable one; otherwise
        // LEFT exits the guide on its first press.
        if (current != null && target != null && (current.start > now || replayablePast)) {
          // Kort trykk håndteres i onKeyUp; holdes tasten inne, går valget bakover i tid.
          if (leftKey && current.start <= now && !selectionInPast) {
            if (event.getRepeatCount() == 0) { longPressArmed = true; return true; }
            if (!longPressArmed) return true;
            longPressArmed = false;
          }
          // A programme still airing is selected at now; one already ended at its start, which
          // makes selectionInPast true.
          selectedTime = target.stop > now ? Math.max(target.start, now) : target.start;
          selectionInPast = selectedTime < now;
          while (selectedTime < windowStart) windowStart -= 30 * 60_000L;
          updateSelection();
          return true;
        }
        if (leftKey && event.getRepeatCount() == 0 && activity != null) activity.onGuideLeftExit();
        return true;
      }
      case KeyEvent.KEYCODE_DPAD_RIGHT: {
        Program current = getSelectedProgram();
        // The next programme is the one covering the current one's stop; null only outside the
        // loaded range.
        Program target = current != null ? findProgramAt(getSelectedChannel(), current.stop) : null;
        if (target == null) return true;
        selectedTime = target.stop > now ? Math.max(target.start, now) : target.start;
        selectionInPast = selectedTime < now;
        // Scrolls forward until the selection is at least 30 minutes before the right edge.
        while (selectedTime >= windowStart
            + (long) ((Math.max(getWidth(), 1) - timeColumnWidth) / pixelsPerMs) - 30 * 60_000L) {
          windowStart += 30 * 60_000L;
        }
        updateSelection();
        return true;
      }
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
        if (activity != null) {
          Channel channel = getSelectedChannel();
          Program selected = getSelectedProgram();
          // Resolves the action configured for this key from the activity's preferences, with "ok"
          // as default, and passes it on.
          String action = TvzUtils.getStoredKeyAction(activity.prefs, "g", "ok");
          activity.onGuideAction(action, channel, selected);
        }
        return true;
      case KeyEvent.KEYCODE_PAGE_UP:
      case KeyEvent.KEYCODE_CHANNEL_UP:
        // Scrolls by a page first, then moveSelection keeps the selection visible; with 8 rows,
        // topRow 10 and index 12, topRow becomes 2 and the index 4.
        topRow = Math.max(0, topRow - getVisibleRowCount());
        moveSelection(selectedIndex - getVisibleRowCount());
        return true;
      case KeyEvent.KEYCODE_PAGE_DOWN:
      case KeyEvent.KEYCODE_CHANNEL_DOWN:
        // topRow is clamped so the last page stays full.
        topRow = Math.min(Math.max(0, channels.size() - getVisibleRowCount()), topRow + getVisibleRowCount());
        moveSelection(selectedIndex + getVisibleRowCount());
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public final boolean onKeyUp(int keyCode, KeyEvent event) {
    // A release while still armed was a short press, so it exits the guide.
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && longPressArmed) {
      longPressArmed = false;
      if (activity != null) activity.onGuideLeftExit();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}
