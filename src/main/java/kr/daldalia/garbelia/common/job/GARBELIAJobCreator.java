package kr.daldalia.garbelia.common.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the app's jobs by tag for android-job's JobManager.
 */
public class GARBELIAJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case GARBELIADataJob.TAG:
                return new GARBELIADataJob();
            default:
                return null;
        }
    }
}
