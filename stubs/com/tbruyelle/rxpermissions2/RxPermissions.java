// Stand-in for the RxPermissions library: asks an Activity for runtime permissions and reports,
// as an RxJava Observable, whether all of them are granted. On Android 6+ a missing permission is
// requested through a headless fragment, and the answer is read with checkSelfPermission when the
// request returns.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions2.RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscription, emits true when all permissions are granted. A missing one is requested
     * first (Android 6+), and the emission follows the user's answer; below Android 6 the current
     * state is emitted at once.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                boolean granted = allGranted(activity, permissions);
                // Below Android 6 this stub emits what checkSelfPermission reports. The
                // RxPermissions library treats every permission as granted there and always emits
                // true.
                if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return Observable.just(granted);
                }
                PublishSubject<Boolean> subject = PublishSubject.create();
                requestFragment().request(permissions, subject);
                return subject;
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Headless fragment that issues the requests and receives their results. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        private final List<String[]> pendingPermissions = new ArrayList<String[]>();
        private final List<PublishSubject<Boolean>> pendingSubjects = new ArrayList<PublishSubject<Boolean>>();

        public RequestFragment() {
        }

        void request(String[] permissions, PublishSubject<Boolean> subject) {
            pendingPermissions.add(permissions);
            pendingSubjects.add(subject);
            requestPermissions(permissions, REQUEST_CODE);
        }

        /** Answers every pending request with the granted state read now. */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String[]> asked = new ArrayList<String[]>(pendingPermissions);
            List<PublishSubject<Boolean>> subjects = new ArrayList<PublishSubject<Boolean>>(pendingSubjects);
            pendingPermissions.clear();
            pendingSubjects.clear();
            for (int i = 0; i < subjects.size(); i++) {
                subjects.get(i).onNext(allGranted(getActivity(), asked.get(i)));
                subjects.get(i).onComplete();
            }
        }
    }
}
