// Stand-in for firebase-jobdispatcher's JobService. GooglePlayDriver creates it, calls onCreate and
// onStartJob; returning false or calling jobFinished ends the job and calls onDestroy.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private Job job;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!GooglePlayDriver.finished(this, job.getTag())) return;
        onDestroy();
    }

    void start(Context context, Job job) {
        this.job = job;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job) && GooglePlayDriver.finished(this, job.getTag())) onDestroy();
    }

    void stop() {
        onStopJob(job);
        onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
