// Stand-in for firebase-jobdispatcher's Job: which JobService to run, its tag and its extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    final Class<? extends JobService> serviceClass;
    private final String tag;
    private final Bundle extras;

    private Job(Builder builder) {
        serviceClass = builder.serviceClass;
        tag = builder.tag;
        extras = builder.extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Only service, tag and extras are kept here; the library's builder also takes trigger,
     * constraints, lifetime, recurrence and retry strategy.
     */
    public static final class Builder {
        private Class<? extends JobService> serviceClass;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            // Only service and tag are checked, throwing IllegalStateException; the library
            // validates through its ValidationEnforcer, which throws ValidationException.
            if (serviceClass == null) throw new IllegalStateException("Job has no service");
            if (tag == null) throw new IllegalStateException("Job has no tag");
            return new Job(this);
        }
    }
}
