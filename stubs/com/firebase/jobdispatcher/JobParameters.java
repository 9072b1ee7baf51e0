// Stand-in for firebase-jobdispatcher's JobParameters: what a running JobService is told.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
