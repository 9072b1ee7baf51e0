// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: hands jobs to its driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    /**
     * Returns nothing in this stub; the library's cancel returns a result code.
     */
    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
