/*
 * Displays the time left until a base moment in epoch seconds, or, unless stopComplete is set, the
 * time since it, as text with week, day, hour, minute and second suffixes. A Handler posts message
 * 3 every refreshRate ms while the view is both started and visible. Each tick calls updateText,
 * which computes the seconds, runs formatTime and the optional outer format string, and sets the
 * text. formatTime splits the seconds into units, reports whether each unit equals 1 to the
 * single-digit listener, and picks a static formatter that hand-builds known patterns and passes
 * others to String.format. Completion fires the complete listener and stops ticking.
 */
package com.cyritro.countdown.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class CountdownChronometer extends Chronometer {
    // Chronometer counting towards a base time in epoch seconds:
    //  1. Exposes the listeners for ticks and completion
    //  2. Writes the remaining time with unit suffixes (w, d, hr, m, s)
    //  3. Shows the seconds when refreshing every second
    private long baseTime;
    /**
     * An optional outer Formatter pattern that gets the countdown text as its only argument; for
     * example, "Left: %s" gives "Left: 05 m 09 s".
     */
    private String formatString;
    private Formatter formatter;
    private Locale locale;
    private OnChronometerTickListener tickListener;
    private OnChronometerTickListener completeListener;
    /**
     * The delay between ticks in ms. Exactly 1000 also adds the seconds field in formatTime, and
     * any other value leaves it out.
     */
    private int refreshRate = 1000;

    /**
     * running tells whether ticks are being posted. updateRunning keeps it equal to started &&
     * windowVisible, except that it stays false when the countdown is already complete at start.
     */
    private boolean running;
    private boolean started;
    private boolean withWeek;
    /**
     * When true, reaching the base clamps the count to zero and ends ticking. When false, the
     * distance past the base keeps counting up.
     */
    private boolean stopComplete;
    /**
     * The show-only flags are checked in the order days, hours, minutes, seconds, so the first
     * true one wins.
     */
    private boolean showOnlyDays = false;
    private boolean showOnlyHours = false;
    private boolean showOnlyMinutes = false;
    private boolean showOnlySeconds = false;

    /**
     * A single-slot argument array for formatString, reused and refilled on every update.
     */
    private Object[] formatArgs = new Object[1];
    private StringBuilder formatBuilder;
    /**
     * Unit suffixes shared by all instances and appended by the hand-built formatters after a
     * space.
     */
    private static String hourSuffix = "hr";
    private static String minuteSuffix = "m";
    private static String secondSuffix = "s";
    private static String weekSuffix = "w";
    private static String daySuffix = "d";
    private OnSingleDigitListener singleDigitListener;
    /**
     * Set after the first bad-format warning, so the log gets one line per view rather than one
     * per tick.
     */
    private boolean formatErrorLogged;

    /**
     * When set, this replaces every built-in pattern; week, day, hour, minute and second are
     * available to it as %1$ to %5$.
     */
    private String customFormat;
    /**
     * Follows View.VISIBLE through onWindowVisibilityChanged and is cleared on detach.
     */
    private boolean windowVisible;

    public String getCustomChronoFormat() {
        return customFormat;
    }

    /**
     * Receives unit codes from formatTime: 0 or 3 for minute equal to 1 or not, 1 or 4 for hour, 2
     * or 5 for day, and 6 or 7 for week (only with withWeek).
     */
    public interface OnSingleDigitListener {
        void onSingleDigitTick(Chronometer chronometer, int code);
    }

    /**
     * A scratch buffer the formatters reuse on each tick; its contents are replaced every time.
     */
    private StringBuilder timeBuilder = new StringBuilder(8);
    /**
     * Each message 3 redraws the text. While the countdown is not complete, it fires the tick
     * listener and posts the next message after refreshRate ms; otherwise it fires the complete
     * listener and stops. A message that arrives after running went false is ignored.
     */
    @SuppressLint({"HandlerLeak"}) private Handler tickHandler = new Handler() {
        public void handleMessage(Message m) {
            if (CountdownChronometer.this.running) {
                if (CountdownChronometer.this.updateText(System.currentTimeMillis() / 1000L)) {
                    CountdownChronometer.this.dispatchTick();
                    this.sendMessageDelayed(Message.obtain(this, 3), CountdownChronometer.this.refreshRate);
                } else {
                    CountdownChronometer.this.dispatchComplete();
                    CountdownChronometer.this.stop();
                }

            }
        }
    };

    /**
     * Used for inflation from XML; the base is 0 until setBase is called.
     */
    public CountdownChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public CountdownChronometer(Context context, AttributeSet attrs, int defStyleAttr, long baseTime) {
        super(context, attrs, defStyleAttr);
        this.initBase(baseTime);

    }

    private void dispatchTick() {
        if (this.tickListener != null) {
            this.tickListener.onChronometerTick(this);
        }

    }

    private String formatTime(StringBuilder builder, long totalSeconds) {
        long weeks = 0L;
        long day = 0L;
        long hour = 0L;
        long minute = 0L;
        long second = totalSeconds;
        // Weeks are split off first, and only when enabled with at least one week (604800 s) left;
        // the rest feeds the day, hour and minute split.
        if (this.withWeek && totalSeconds >= 604800L) {
            weeks = totalSeconds / 604800L;
            second = totalSeconds - 604800L * weeks;
        }

        // A show-only mode computes just its unit from the remainder and leaves the smaller units
        // at 0. showOnlySeconds leaves the whole remainder in second.
        if (showOnlyDays) {
            day = second / 86400L;
            Log.i("TADAPP_COUNTDOWN", "CHRONO DAYS : " + day);

        } else if (showOnlyHours) {
            hour = second / 3600L;
            Log.i("TADAPP_COUNTDOWN", "CHRONO HOURS : " + hour);
        } else if (showOnlyMinutes) {

            minute = second / 60L;
            Log.i("TADAPP_COUNTDOWN", "CHRONO MINUTES : " + minute);
        } else if (showOnlySeconds) {

        } else {
            // For example, 95200 s gives day 1 with 8800 left, then hour 2 with 1600 left, then
            // minute 26 and second 40.
            if (second >= 86400L) {
                day = second / 86400L;
                second -= 86400L * day;
            }

            if (second >= 3600L) {
                hour = second / 3600L;
                second -= 3600L * hour;
            }

            if (second >= 60L) {
                minute = second / 60L;
                second -= 60L * minute;
            }

        }
        // These calls run on every update, one per unit and before any formatting, and each
        // reports whether its unit is exactly 1.
        if (withWeek) {
            if (weeks == 1L)
                notifySingleDigit(6);
            else
                notifySingleDigit(7);
        }
        if (day == 1L)
            notifySingleDigit(2);
        else
            notifySingleDigit(5);
        if (hour == 1L) {
            notifySingleDigit(1);
        } else if (hour != 1L)
            notifySingleDigit(4);


        if (minute == 1L) {
            notifySingleDigit(0);
        } else if (minute != 1L) {
            notifySingleDigit(3);
        }

        boolean useSeconds = (refreshRate == 1000);

        // A custom format wins over all modes. Otherwise weeks > 0 wins over the show-only flags,
        // then days, then hours.
        if (customFormat != null) {
            return formatDaysHoursMinutesSeconds(builder, customFormat, weeks, day, hour, minute, second);
        } else {
            // For example, 700000 s with weeks on gives weeks 1, day 1, hour 2 and minute 26, read
            // as "1 w 1 d 02 hr 26 m"; the week pattern has no seconds.
            if (weeks > 0L) {
                return formatDaysHoursMinutesSeconds(builder, "%1$02d:%2$02d:%3$02d:%4$02d", weeks, day, hour, minute, second);
            } else if (day > 0L) {
                if (showOnlyDays) {
                    return formatDaysHoursMinutesSeconds(builder, "%2$02d", 0, day, 0, 0, 0);
                } else if(useSeconds) {
                    // For example, 95200 s at refreshRate 1000 reads "1 d 02 hr 26 m 40 s"; at any
                    // other rate the seconds are left off.
                    return formatDaysHoursMinutesSeconds(builder, "%2$02d:%3$02d:%4$02d:%5$02d", weeks, day, hour, minute, second);
                } else {
                    return formatDaysHoursMinutesSeconds(builder, "%2$02d:%3$02d:%4$02d", weeks, day, hour, minute, second);
                }

            } else if (hour > 0L) {
                if (showOnlyHours) {
                    return formatHoursMinutesSeconds(builder, "%1$02d", hour, 0, 0);
                } else if(useSeconds) {
                    // For example, 8800 s reads "2 hr 26 m 40 s"; the hour is not padded.
                    return formatHoursMinutesSeconds(builder, "%3$02d:%4$02d:%5$02d", hour, minute, second);
                } else {
                    // Without seconds, hours and minutes are hand-built as "H hr MM m".
                    return formatHoursMinutesSeconds(builder, "%2$02d:%3$02d", hour, minute, second);
                }
            }
            // Days or hours alone with less than one left show 00 (minute is 0 then); seconds
            // alone show the whole remainder.
            if (showOnlyMinutes || showOnlyDays || showOnlyHours) {
                return formatMinutesSeconds(builder, "%1$02d", minute, 0);
            } else if (showOnlySeconds) {
                return formatMinutesSeconds(builder, "%2$02d", minute, second);
            } else if(useSeconds) {
                return formatMinutesSeconds(builder, "%4$02d:%5$02d", minute, second);
            } else {
                return formatHoursMinutesSeconds(builder, "%2$02d:%3$02d", hour, minute, second);
            }
        }
    }


    /**
     * Hand-builds "MM m SS s" only for the "%4$02d:%5$02d" pattern; any other pattern goes to
     * String.format with minute and second as arguments 1 and 2. For example, 90 s gives "01 m 30
     * s".
     */
    private static String formatMinutesSeconds(StringBuilder builder, String format, long minute, long second) {

        if ("%4$02d:%5$02d".equals(format)) {
            if (builder == null) {
                builder = new StringBuilder(8);
            } else {
                builder.setLength(0);
            }
            if (minute < 10L) {
                builder.append('0');
            } else {
                builder.append(digitChar(minute / 10L));

            }

            builder.append(digitChar(minute % 10L));
            builder.append(" ");
            builder.append(minuteSuffix);
            builder.append(" ");
            if (second < 10L) {
                builder.append('0');
            } else {
                builder.append(digitChar(second / 10L));
            }

            builder.append(digitChar(second % 10L));
            builder.append(" ");
            builder.append(secondSuffix);
            return builder.toString();
        } else {
            return String.format(format, new Object[]{Long.valueOf(minute), Long.valueOf(second)});
        }
    }

    /**
     * Hand-builds "H hr MM m" for "%2$02d:%3$02d" and adds " SS s" for "%3$02d:%4$02d:%5$02d".
     * Other patterns go to String.format with hour, minute and second as arguments 1 to 3.
     */
    private static String formatHoursMinutesSeconds(StringBuilder builder, String format, long hour, long minute, long second) {
        if (!"%3$02d:%4$02d:%5$02d".equals(format) && !"%2$02d:%3$02d".equals(format)) {
            return String.format(format, new Object[]{Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(second)});
        } else {
            if (builder == null) {
                builder = new StringBuilder(8);
            } else {
                builder.setLength(0);
            }
            builder.append(hour);
            builder.append(" ");
            builder.append(hourSuffix);
            builder.append(" ");
            if (minute < 10L) {
                builder.append('0');
            } else {
                builder.append(digitChar(minute / 10L));

            }

            builder.append(digitChar(minute % 10L));
            builder.append(" ");
            builder.append(minuteSuffix);
            if ("%3$02d:%4$02d:%5$02d".equals(format)) {
                builder.append(" ");
                if (second < 10L) {
                    builder.append('0');
                } else {
                    builder.append(digitChar(second / 10L));
                }
                builder.append(digitChar(second % 10L));
                builder.append(" ");
                builder.append(secondSuffix);
            }
            return builder.toString();
        }
    }

    /**
     * Hand-builds three patterns. The one starting with %1$ puts "W w" in front, the one ending in
     * %5$ adds seconds, and the three-field one stops at minutes. Week and day are unpadded, while
     * hour and minute are padded to two digits. Other patterns go to String.format with week
     * through second as arguments 1 to 5.
     */
    private static String formatDaysHoursMinutesSeconds(StringBuilder builder, String format, long week, long day, long hour, long minute, long second) {
        if (!"%2$02d:%3$02d:%4$02d:%5$02d".equals(format) && !"%2$02d:%3$02d:%4$02d".equals(format) && !"%1$02d:%2$02d:%3$02d:%4$02d".equals(format)) {
            return String.format(format, new Object[]{Long.valueOf(week), Long.valueOf(day), Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(second)});
        } else {
            if (builder == null) {
                builder = new StringBuilder(8);
            } else {
                builder.setLength(0);
            }
            if ("%1$02d:%2$02d:%3$02d:%4$02d".equals(format)) {
                builder.append(week);
                builder.append(" ");
                builder.append(weekSuffix);
                builder.append(" ");
            }
            builder.append(day);
            builder.append(" ");
            builder.append(daySuffix);
            builder.append(" ");
            if (hour < 10L) {
                builder.append('0');
            } else {
                builder.append(digitChar(hour / 10L));
            }
            builder.append(digitChar(hour % 10L));
            builder.append(" ");
            builder.append(hourSuffix);
            builder.append(" ");
            if (minute < 10L) {
                builder.append('0');
            } else {
                builder.append(digitChar(minute / 10L));

            }

            builder.append(digitChar(minute % 10L));
            builder.append(" ");
            builder.append(minuteSuffix);
            if ("%2$02d:%3$02d:%4$02d:%5$02d".equals(format)) {
                builder.append(" ");
                if (second < 10L) {
                    builder.append('0');
                } else {
                    builder.append(digitChar(second / 10L));
                }
                builder.append(digitChar(second % 10L));
                builder.append(" ");
                builder.append(secondSuffix);
            }
            return builder.toString();
        }
    }

    /**
     * Renders once at construction, so the view has text before ticking starts. A font scale above
     * 1 sets the text size to 30 in scaled pixels.
     */
    private void initBase(long time) {
        this.baseTime = time;
        this.updateText(System.currentTimeMillis() / 1000L);

        if(getContext().getResources().getConfiguration().fontScale > 1){
            setTextSize(30);
        }
    }

    /**
     * Maps 0-9 to '0'-'9' by adding 48, the code of '0'; callers pass single digits taken with /
     * 10 and % 10.
     */
    private static char digitChar(long digit) {
        return (char) (digit + 48L);
    }

    /**
     * Acts only when the state changes. Starting renders first. If the countdown is already
     * complete, pending ticks are cleared and running stays false, so a later start or visibility
     * change checks again. Otherwise the tick listener fires and the first message is posted.
     */
    private void updateRunning() {
        boolean running = this.windowVisible && this.started;
        if (running != this.running) {
            if (running) {
                if (!this.updateText(System.currentTimeMillis() / 1000L)) {
                    this.tickHandler.removeMessages(3);
                } else {
                    this.dispatchTick();
                    this.tickHandler.sendMessageDelayed(Message.obtain(this.tickHandler, 3), this.refreshRate);
                    this.running = running;
                }
            } else {
                this.tickHandler.removeMessages(3);
                this.running = running;
            }

        }
    }

    /**
     * Returns false only when stopComplete is set and the base has been reached, and that result
     * is what ends the handler loop.
     */
    private synchronized boolean updateText(long now) {
        // when stopping on completion show only zeros after the target,
        // otherwise show the distance to the target either way
        long seconds = this.baseTime - now;
        boolean keepTicking = true;
        if (stopComplete) {
            if (seconds <= 0L) {
                seconds = 0L;
                keepTicking = false;
            }
        } else {
            // For example, base 1000 and now 1090 with stopComplete false give 90, shown as "01 m
            // 30 s".
            if (seconds <= 0L) {
                seconds *= -1L;
            }
        }
        String text = this.formatTime(this.timeBuilder, seconds);
        if (this.formatString != null) {
            Locale loc = Locale.getDefault();
            // The Formatter is rebuilt only when the default locale changes, and it always writes
            // into the formatBuilder that setFormat created.
            if (this.formatter == null || !loc.equals(this.locale)) {
                this.locale = loc;
                this.formatter = new Formatter(this.formatBuilder, loc);
            }

            this.formatBuilder.setLength(0);
            this.formatArgs[0] = text;

            try {
                this.formatter.format(this.formatString, this.formatArgs);
                text = this.formatBuilder.toString();
            } catch (IllegalFormatException e) {
                if (!formatErrorLogged) {
                    Log.w("TADAPP_COUNTDOWN", "Illegal format string: " + this.formatString);
                    formatErrorLogged = true;
                }
            }
        }

        this.setText(text);
        return keepTicking;
    }

    /**
     * Uses the tick listener type. The handler calls it on completion, just before stop().
     */
    void dispatchComplete() {
        if (this.completeListener != null) {
            this.completeListener.onChronometerTick(this);
        }

    }

    void notifySingleDigit(int code) {
        if (this.singleDigitListener != null) {
            this.singleDigitListener.onSingleDigitTick(this, code);
        }

    }

    public long getBase() {
        return this.baseTime;
    }

    public String getFormat() {
        return this.formatString;
    }

    public OnSingleDigitListener getOnChronometerSingleDigitListener() {
        return this.singleDigitListener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return this.tickListener;
    }

    public OnChronometerTickListener getOnCompleteListener() {
        return this.completeListener;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.windowVisible = false;
        this.updateRunning();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.windowVisible = visibility == View.VISIBLE;
        this.updateRunning();
    }

    /**
     * Fires the tick listener before redrawing once, and leaves the ticking state unchanged.
     */
    public void setBase(long base) {
        this.baseTime = base;
        this.dispatchTick();
        this.updateText(System.currentTimeMillis() / 1000L);
    }

    public void setCustomChronoFormat(String format) {
        this.customFormat = format;
    }

    /**
     * The buffer is sized from the first non-null pattern and kept for later ones; passing null
     * turns the outer format off.
     */
    public void setFormat(String format) {
        this.formatString = format;
        if (format != null && this.formatBuilder == null) {
            this.formatBuilder = new StringBuilder(format.length() * 2);
        }

    }

    public void setOnChronometerSingleDigitListener(OnSingleDigitListener listener) {
        this.singleDigitListener = listener;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.tickListener = listener;
    }

    public void setOnCompleteListener(OnChronometerTickListener listener) {
        this.completeListener = listener;
    }

    /**
     * Takes effect from the next posted tick, and formatTime reads it on every update to decide
     * whether to show seconds.
     */
    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setShowOnlyDays(boolean showOnlyDays) {
        this.showOnlyDays = showOnlyDays;
    }

    public void setShowOnlyHours(boolean showOnlyHours) {
        this.showOnlyHours = showOnlyHours;
    }

    public void setShowOnlyMinutes(boolean showOnlyMinutes) {
        this.showOnlyMinutes = showOnlyMinutes;
    }

    public void setShowOnlySeconds(boolean showOnlySeconds) {
        this.showOnlySeconds = showOnlySeconds;
    }

    /**
     * Like start and stop, this only sets the intent to run; updateRunning keeps a hidden view
     * stopped.
     */
    public void setStarted(boolean started) {
        this.started = started;
        this.updateRunning();
    }

    /**
     * Read on each updateText, so setting it after the base has passed ends ticking at the next
     * update.
     */
    public void setStopComplete(boolean stopComplete) {
        this.stopComplete = stopComplete;
    }

    public void setWithWeek(boolean withWeek) {
        this.withWeek = withWeek;
    }

    /**
     * Same effect as setStarted(true), plus a log line.
     */
    public void start() {
        this.started = true;
        Log.v("TADAPP_COUNTDOWN", "Chronometer started");
        this.updateRunning();
    }

    public void stop() {
        this.started = false;
        this.updateRunning();
    }
}
