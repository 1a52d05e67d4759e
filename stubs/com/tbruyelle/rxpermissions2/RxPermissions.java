/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions), not served by a public
 * registry: runtime permission requests as RxJava 2 Observables, on the framework's own permission
 * calls through a headless fragment.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentManager fragmentManager;
    private final Activity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    /** The callers hand in their screen as a plain Activity; the app's screens are FragmentActivities. */
    public RxPermissions(Activity activity) {
        this((FragmentActivity) activity);
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    private RxPermissionsFragment getFragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One answer per permission. */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            PublishSubject<Permission> subject = fragment.getSubjectByPermission(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                fragment.setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }
        // The system request starts here, as soon as requestEach or request is called; the library
        // waits until the returned Observable is subscribed before asking.
        if (!unrequested.isEmpty()) {
            if (logging) {
                android.util.Log.d(TAG, "requesting " + unrequested);
            }
            fragment.requestPermissions(unrequested.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.getPackageManager().isPermissionRevokedByPolicy(permission, activity.getPackageName());
    }

    /** Whether the system would show a rationale for any of these permissions. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(final Activity activity, final String... permissions) {
        // This stub answers true when any ungranted permission would show a rationale; the library
        // answers true only when every ungranted permission would.
        for (String p : permissions) {
            if (!isGranted(p) && ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }
}
