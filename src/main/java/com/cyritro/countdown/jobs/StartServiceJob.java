package com.cyritro.countdown.jobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cyritro.countdown.services.CountDownWidgetService;
import com.cyritro.countdown.services.CountDownWidgetSmallService;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the background job that starts the refresh services of the large and small widgets.
 */
public class StartServiceJob implements JobCreator {
    public static final String TAG = "start_service_job";

    @Override
    public Job create(@NonNull String tag) {
        return TAG.equals(tag) ? new StartServices() : null;
    }

    static class StartServices extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Context context = getContext();
            context.startService(new Intent(context, CountDownWidgetService.class));
            context.startService(new Intent(context, CountDownWidgetSmallService.class));
            return Result.SUCCESS;
        }
    }
}
