// Stand-in for firebase-jobdispatcher's GooglePlayDriver: instead of Google Play services it runs
// each scheduled job in this process on the main looper, creating the job's JobService directly
// (no manifest entry needed). cancel drops a job not yet started and stops a running one.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver {

    private static final Map<String, Runnable> pending = new HashMap<>();
    private static final Map<String, JobService> running = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void schedule(final Job job) {
        Runnable start = new Runnable() {
            @Override public void run() {
                JobService service;
                synchronized (pending) {
                    if (pending.get(job.getTag()) != this) return;
                    pending.remove(job.getTag());
                    try {
                        service = job.serviceClass.newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot create " + job.serviceClass.getName(), e);
                    }
                    running.put(job.getTag(), service);
                }
                service.start(context, job);
            }
        };
        synchronized (pending) {
            pending.put(job.getTag(), start);
        }
        handler.post(start);
    }

    void cancel(String tag) {
        Runnable start;
        JobService service;
        synchronized (pending) {
            start = pending.remove(tag);
            service = running.remove(tag);
        }
        if (start != null) handler.removeCallbacks(start);
        if (service != null) service.stop();
    }

    /** Called by JobService.jobFinished; true if the job was still running. */
    static boolean finished(JobService service, String tag) {
        synchronized (pending) {
            if (running.get(tag) != service) return false;
            running.remove(tag);
            return true;
        }
    }
}
