/*
 * On each broadcast, registers StartServiceJob as a job creator with the JobManager for the
 * context, then calls CountdownScheduler.schedule(), in that order.
 */
package com.cyritro.countdown.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.cyritro.countdown.jobs.StartServiceJob;
import com.cyritro.countdown.jobs.CountdownScheduler;

public class StartServiceFromBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JobManager.create(context).addJobCreator(new StartServiceJob());
        CountdownScheduler.schedule();
    }
}
