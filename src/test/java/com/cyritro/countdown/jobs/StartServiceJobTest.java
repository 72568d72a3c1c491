/*
 * Checks that the android-job setup starts both widget refresh services. One test registers
 * StartServiceJob as a job creator, schedules through CountdownScheduler, and runs the stored
 * request with JobProxy.Common. It then reads the two started-service intents in order. The other
 * test sends a boot broadcast and expects exactly one request under StartServiceJob.TAG. The After
 * hook cancels every job in the JobManager singleton, so a request left by one test is not counted
 * in the next.
 */
package com.cyritro.countdown.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyritro.countdown.services.CountDownWidgetService;
import com.cyritro.countdown.services.CountDownWidgetSmallService;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartServiceJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void cancelJobs() {
        JobManager.instance().cancelAll();
    }

    @Test
    public void theScheduledJobStartsBothRefreshServices() {
        JobManager.create(app).addJobCreator(new StartServiceJob());
        // schedule returns the job id, which is used to fetch the stored request back from the
        // JobManager.
        int id = CountdownScheduler.schedule();
        JobRequest request = JobManager.instance().getJobRequest(id);

        // Run it as android-job's platform services do
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(app, new JobCat("test"), id).executeJobRequest(request, null));
        // getNextStartedService takes intents off a queue in start order, so the first call must
        // see CountDownWidgetService and the second the small service; swapping these two asserts
        // would fail.
        assertEquals(CountDownWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CountDownWidgetSmallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheJob() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered through the main looper, so it must be idled before the
        // scheduled request can be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(StartServiceJob.TAG).size());
    }
}
