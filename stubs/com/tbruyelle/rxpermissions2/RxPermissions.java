// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for runtime permissions and
// answers through Observables. A permission already held (ContextCompat.checkSelfPermission) is
// answered at once; the others are requested from the system through a headless fragment and
// answered from onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * One answer: true when every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().toObservable().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> list) {
                for (Permission p : list) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * One answer for all: granted when every permission is, with a rationale when any denied one has it.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().toObservable().map(new Function<List<Permission>, Permission>() {
            @Override
            public Permission apply(List<Permission> list) {
                boolean granted = true;
                boolean rationale = false;
                for (Permission p : list) {
                    granted &= p.granted;
                    rationale |= p.shouldShowRequestPermissionRationale;
                }
                return new Permission(String.join(", ", permissions), granted, rationale);
            }
        });
    }

    /**
     * One answer per permission, in the order asked.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // With no permissions, requestEach completes at once and request answers true; the library
        // throws IllegalArgumentException for an empty list.
        List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
        List<String> toAsk = new ArrayList<>();
        final RequestFragment fragment = toAskFragment();
        for (String name : permissions) {
            // Permissions revoked by policy are not checked here and are requested from the system
            // like any other; the library answers them as denied at once.
            if (isGranted(name)) {
                log("granted already: " + name);
                answers.add(Observable.just(new Permission(name, true, false)));
            } else {
                ReplaySubject<Permission> subject = fragment.subjects.get(name);
                if (subject == null) {
                    subject = ReplaySubject.create();
                    fragment.subjects.put(name, subject);
                    toAsk.add(name);
                }
                answers.add(subject);
            }
        }
        // The system request goes out when requestEach is called, whereas the library asks only
        // once the result is subscribed to.
        if (!toAsk.isEmpty()) {
            log("requesting " + toAsk);
            fragment.requestPermissions(toAsk.toArray(new String[0]), 42);
        }
        return Observable.concat(answers);
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment toAskFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Headless fragment that receives the system's answer.
     */
    public static class RequestFragment extends Fragment {
        final Map<String, ReplaySubject<Permission>> subjects = new HashMap<>();

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The request code is not checked in this stub; the library's fragment ignores results
            // for any code other than 42.
            for (int i = 0; i < permissions.length; i++) {
                ReplaySubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = getActivity() != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                subject.onNext(new Permission(permissions[i], granted, rationale));
                subject.onComplete();
            }
        }
    }
}
