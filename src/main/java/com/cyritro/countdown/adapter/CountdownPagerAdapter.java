/*
 * Shows one countdown across five ViewPager pages. Position 0, and any other position not 1 to 4,
 * inflates a full layout whose chronometers show weeks, days, hours, minutes and optionally
 * seconds; positions 1 to 4 each inflate a single-chronometer layout showing only days, hours,
 * minutes or seconds. Every page uses the same target epoch from TimeFormatter.toZoneEpoch, sizes
 * its text by tablet and orientation, and tints its container with the theme's light color. A tick
 * sound may be loaded from assets at construction and is played by the minutes chronometer's tick
 * listener. The owner must call releaseTickSound to free it. Completion is reported by passing
 * true to the BooleanCallback.
 */
package com.cyritro.countdown.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyritro.countdown.R;
import com.cyritro.countdown.callback.BooleanCallback;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.theme.Theme;
import com.cyritro.countdown.util.CountdownHelper;
import com.cyritro.countdown.util.TimeFormatter;
import com.cyritro.countdown.views.CountdownChronometer;

public class CountdownPagerAdapter extends PagerAdapter {
    private Context context;
    private Countdown event;
    /**
     * Stays null unless ticking was enabled at construction and the asset loaded; releaseTickSound
     * sets it back to null.
     */
    private MediaPlayer tickPlayer;
    /**
     * Receives true when the full page finds the countdown already past or its minutes chronometer
     * completes, provided stop-on-complete applies.
     */
    private BooleanCallback callback;

    public CountdownPagerAdapter(Context context, Countdown event, BooleanCallback callback) {
        super();
        this.context = context;
        this.event = event;
        this.callback = callback;

        // The sound is loaded only here, so enabling ticking after construction has no sound; the
        // tick listener's null check then skips playback.
        if (event.isClockTickEnabled()) {
            loadTickSound();
        }
    }

    private void loadTickSound() {
        try {
            AssetManager assetManager = context.getAssets();
            final String TICKSOUND = "tick.mp3";
            // openFd returns a descriptor into the packaged assets, so setDataSource must be given
            // its start offset and length, not just the descriptor.
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(TICKSOUND);
            tickPlayer = new MediaPlayer();
            tickPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // prepare is synchronous, so the player is ready before any tick listener calls
            // start().
            tickPlayer.prepare();
            assetFileDescriptor.close();
            Log.d("TADAPP_COUNTDOWN", "Successfully loaded audio asset");
        } catch (Exception e) {
            // Any loading failure is only logged ("null" when it has no message), leaving
            // tickPlayer null or unprepared.
            FirebaseCrashlytics.getInstance().log(String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Releases the tick sound; the screen calls it when it is destroyed.
     */
    public void releaseTickSound() {
        // The null check makes repeated calls harmless, and clearing the field stops the tick
        // listener from starting a released player.
        if (tickPlayer != null) {
            tickPlayer.release();
            tickPlayer = null;
        }
    }

    /**
     * Every chronometer gets the same base; the format's argument index picks the unit shown: 1
     * weeks, 2 days, 3 hours, 4 minutes, 5 seconds. The minutes chronometer carries all listeners:
     * label wording, tick sound and completion.
     */
    private void bindFullLayout(ViewGroup container, Countdown cd, long tgtTime, int size) {
        LinearLayout currentCountdown = container.findViewById(R.id.dateTimeContainer);

        final CountdownChronometer weeks = container.findViewById(R.id.event_weeks_chronometer);
        weeks.setBase(tgtTime);

        weeks.setCustomChronoFormat("%1$02d");
        // 6 * 60 * 1000 = 360,000 ms, six minutes between refreshes, because weeks and days change
        // slowly.
        weeks.setRefreshRate(6 * 60 * 1000);
        weeks.setStopComplete(cd.isStopOnComplete());
        weeks.setWithWeek(cd.isDisplayWeeks());
        weeks.start();
        weeks.setTextSize(size);

        final CountdownChronometer days = container.findViewById(R.id.event_days_chronometer);
        days.setBase(tgtTime);
        days.setCustomChronoFormat("%2$02d");
        days.setRefreshRate(6 * 60 * 1000);
        days.setStopComplete(cd.isStopOnComplete());
        days.setWithWeek(cd.isDisplayWeeks());
        days.start();
        days.setTextSize(size);

        CountdownChronometer hours = container.findViewById(R.id.event_hours_chronometer);
        hours.setBase(tgtTime);
        hours.setCustomChronoFormat("%3$02d");
        hours.setRefreshRate(1 * 60 * 1000);
        hours.setStopComplete(cd.isStopOnComplete());
        hours.setTextSize(size);
        hours.setWithWeek(cd.isDisplayWeeks());
        hours.start();

        final CountdownChronometer minutes = container.findViewById(R.id.event_minutes_chronometer);
        minutes.setBase(tgtTime);
        minutes.setCustomChronoFormat("%4$02d");
        minutes.setStopComplete(cd.isStopOnComplete());
        minutes.setTextSize(size);
        // Refreshes every 1,000 ms, faster than the weeks, days and hours chronometers above; the
        // tick and completion listeners added below hang on this chronometer.
        minutes.setRefreshRate(1000);
        minutes.setWithWeek(cd.isDisplayWeeks());
        minutes.start();

        final TextView daysLbl = container.findViewById(R.id.event_days_label);
        final TextView houresLbl = container.findViewById(R.id.event_hours_label);
        final TextView minutesLbl = container.findViewById(R.id.event_minutes_label);

        // switch the unit labels between singular and plural
        minutes.setOnChronometerSingleDigitListener(new CountdownChronometer.OnSingleDigitListener() {
            @Override
            public void onSingleDigitTick(Chronometer chronometer, int value) {
                // Values 0 to 2 switch the minutes, hours and days labels to singular and 3 to 5
                // switch them back to plural; any other value is ignored. For example, 4 sets the
                // hours label to the plural "hours" text.
                TextView target = null;
                switch (value) {
                    case 0:
                        target = minutesLbl;
                        target.setText(context.getText(R.string.minute));
                        break;
                    case 1:
                        target = houresLbl;
                        target.setText(context.getText(R.string.hour));
                        break;
                    case 2:
                        target = daysLbl;
                        target.setText(context.getText(R.string.day));
                        break;
                    case 3:
                        target = minutesLbl;
                        target.setText(context.getText(R.string.minutes));
                        break;
                    case 4:
                        target = houresLbl;
                        target.setText(context.getText(R.string.hours));
                        break;
                    case 5:
                        target = daysLbl;
                        target.setText(R.string.days);
                        break;
                    default:
                        break;
                }
            }
        });

        final CountdownChronometer seconds = container.findViewById(R.id.event_seconds_chronometer);
        float weightSum;
        // The weight sum matches the number of visible columns. For example, seconds shown in
        // portrait gives 4; no seconds but weeks shown gives the same 3 or 4; neither gives 2 in
        // landscape or 3 in portrait.
        if (cd.isDisplaySeconds()) {
            seconds.setBase(tgtTime);
            seconds.setCustomChronoFormat("%5$02d");
            seconds.setRefreshRate(1000);
            seconds.setStopComplete(cd.isStopOnComplete());
            seconds.setTextSize(size);
            // Week splitting is always off here, while the other four chronometers follow the
            // countdown's display-weeks setting.
            seconds.setWithWeek(false);
            seconds.start();

            boolean isLandscape = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            weightSum = isLandscape ? 3 : 4;
        } else {
            seconds.setVisibility(View.GONE);
            container.findViewById(R.id.event_seconds_label).setVisibility(View.GONE);
            if (cd.isDisplayWeeks()) {
                // The weeks view is made visible only on this path; when seconds are shown, its
                // visibility stays as the layout declares it.
                container.findViewById(R.id.weeks).setVisibility(View.VISIBLE);
                boolean isLandscape = context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                weightSum = isLandscape ? 3 : 4;
            } else {
                boolean isLandscape = context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                weightSum = isLandscape ? 2 : 3;
            }
        }

        // The container's children split this total by their layout weights, so the sum must match
        // the visible columns chosen above.
        currentCountdown.setWeightSum(weightSum);

        if (cd.isClockTickEnabled()) {
            minutes.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The null check covers ticking that failed to load and a sound already
                    // released.
                    if (tickPlayer != null) {
                        tickPlayer.start();
                    }
                }
            });
        }

        // The base is compared with the current time in whole seconds. For example, a base of 500
        // with the clock at 560 gives -60, so a passed countdown with stop-on-complete reports
        // true at once, before any tick.
        long diff = (minutes.getBase() - System.currentTimeMillis() / 1000L);
        if (diff < 0L && cd.isStopOnComplete()) {
            callback.onResult(true);
        }

        minutes.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                callback.onResult(true);
            }
        });
    }

    /**
     * Exactly one of the only-flags is true for each caller in instantiateItem, and pat selects
     * the same unit by argument index, for example "%2$02d" with onlyDays.
     */
    private void bindSingleUnit(ViewGroup container, Countdown cd, long tgtTime, int textSize
            , boolean onlyDays, boolean onlyHours
            , boolean onlyMinutes, boolean onlySeconds
            , int refreshInterval, String pat) {
        CountdownChronometer chrono = container.findViewById(R.id.event_dt_chronometer);
        chrono.setBase(tgtTime);
        chrono.setCustomChronoFormat(pat);
        chrono.setRefreshRate(refreshInterval);
        chrono.setStopComplete(cd.isStopOnComplete());
        chrono.setWithWeek(false);

        chrono.setShowOnlyDays(onlyDays);
        chrono.setShowOnlyHours(onlyHours);
        chrono.setShowOnlyMinutes(onlyMinutes);
        chrono.setShowOnlySeconds(onlySeconds);
        chrono.setTextSize(textSize);
        chrono.start();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Five pages: the full layout plus one single-unit page each for days, hours, minutes and
        // seconds; the cases in instantiateItem must cover positions 0 to 4.
        int noOfTabs = 5;
        return noOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout;

        // target time
        long tgtTime = TimeFormatter.toZoneEpoch(event.getTargetTime(), event.getCityId());

        Theme theme = event.getEventType();
        int textSize;
        int timeSize;
        // textSize is for the unit labels and timeSize for the digits: 22/96 on a landscape
        // tablet, 12/44 on a portrait tablet, 12/26 on a phone.
        if (CountdownHelper.isTablet(context)) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                textSize = 22;
                timeSize = 96;
            } else  {
                textSize = 12;
                timeSize = 44;
            }
         } else {
            textSize = 12;
            timeSize = 26;
         }

        switch (position) {
            case 1:
                layout = (ViewGroup) inflater.inflate(R.layout.viewpager_one, container, false);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setText(R.string.days);
                // The refresh interval of 8,640,000 ms is 2.4 hours.
                bindSingleUnit(layout, event, tgtTime, timeSize, true
                        , false, false, false, 8640000, "%2$02d");
                ((LinearLayout)layout.findViewById(R.id.dateTimeContainer)).setBackgroundColor(
                        context.getResources().getColor(theme.getLightColorResId()));
                container.addView(layout);
                return layout;
            case 2:
                layout = (ViewGroup) inflater.inflate(R.layout.viewpager_one, container, false);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setText(R.string.hours);
                // 6 * 60 * 1000 = 360,000 ms, a refresh every six minutes for the hours page.
                bindSingleUnit(layout, event, tgtTime, timeSize, false
                        , true, false, false, 6 * 60 * 1000, "%3$02d");
                ((LinearLayout)layout.findViewById(R.id.dateTimeContainer)).setBackgroundColor(
                        context.getResources().getColor(theme.getLightColorResId()));
                container.addView(layout);
                return layout;
            case 3:
                layout = (ViewGroup) inflater.inflate(R.layout.viewpager_one, container, false);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setText(R.string.minutes);
                // 60 * 1000 = 60,000 ms, one refresh a minute.
                bindSingleUnit(layout, event, tgtTime, timeSize, false
                        , false, true, false, 60 * 1000, "%4$02d");
                ((LinearLayout)layout.findViewById(R.id.dateTimeContainer)).setBackgroundColor(
                        context.getResources().getColor(theme.getLightColorResId()));
                container.addView(layout);
                return layout;
            case 4:
                layout = (ViewGroup) inflater.inflate(R.layout.viewpager_one, container, false);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_dt_label)).setText(R.string.seconds);
                bindSingleUnit(layout, event, tgtTime, timeSize, false
                        , false, false, true, 1000, "%5$02d");
                ((LinearLayout)layout.findViewById(R.id.dateTimeContainer)).setBackgroundColor(
                        context.getResources().getColor(theme.getLightColorResId()));
                container.addView(layout);
                return layout;
            case 0:
            // The default branch makes any unexpected position fall back to the full layout, so a
            // view is always returned.
            default:
                layout = (ViewGroup) inflater.inflate(R.layout.viewpager_full, container, false);
                ((TextView)layout.findViewById(R.id.event_days_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_hours_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_minutes_label)).setTextSize(textSize);
                ((TextView)layout.findViewById(R.id.event_seconds_label)).setTextSize(textSize);
                bindFullLayout(layout, event, tgtTime, timeSize);
                ((LinearLayout)layout.findViewById(R.id.dateTimeContainer)).setBackgroundColor(
                        context.getResources().getColor(theme.getLightColorResId()));
                // The added view is also the page key that isViewFromObject compares against.
                container.addView(layout);
                return layout;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == object;
    }

}
