package com.cyritro.countdown.jobs;

import com.evernote.android.job.JobRequest;

/**
 * Schedules StartServiceJob to run now; JobManager.create and addJobCreator come first.
 */
public class CountdownScheduler {
    public static int schedule() {
        return new JobRequest.Builder(StartServiceJob.TAG)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
