package kr.daldalia.garbelia.common.job;

import android.content.Intent;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import kr.daldalia.garbelia.common.service.GARBELIADataService;

/**
 * Periodic job that starts one GARBELIADataService pass per run. The period is android-job's
 * shortest (15 minutes; a run falls anywhere in each window), so normally every hour slot gets
 * a pass, the 00:xx one that re-sums yesterday included.
 */
public class GARBELIADataJob extends Job {

    public static final String TAG = "GARBELIADataJob";

    @Override
    protected Result onRunJob(Params params) {
        Log.d(TAG, "onRunJob");
        getContext().startService(new Intent(getContext(), GARBELIADataService.class));
        return Result.SUCCESS;
    }

    /**
     * Replaces a job scheduled earlier under the same tag, so each app start keeps one job.
     */
    public static void scheduleGARBELIADataJob() {
        new JobRequest.Builder(TAG)
                .setPeriodic(JobRequest.MIN_INTERVAL)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
