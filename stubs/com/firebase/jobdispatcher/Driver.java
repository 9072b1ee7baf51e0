// Stand-in for firebase-jobdispatcher's Driver: the backend that runs scheduled jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
