// Stand-in for the Baidu location SDK: the location client, handed on to Android's
// LocationManager. Each fix is the last known location of the GPS provider (when the option opens
// GPS), else of the network provider; it is delivered to the registered listeners on the main
// looper, once on start() and then every scan span until stop(). Nothing is delivered while no
// provider knows a location (or the location permission is missing).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            // Any positive span repeats the fix here, whereas the Baidu SDK treats a span under
            // 1000 ms as a single fix.
            if (option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
            Location last = lastKnownLocation();
            // With no fix the listeners hear nothing, whereas the Baidu SDK still calls them with
            // a location whose type marks the failure.
            if (last == null) {
                return;
            }
            BDLocation location = new BDLocation();
            location.setLatitude(last.getLatitude());
            location.setLongitude(last.getLongitude());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts locating: the first fix is posted at once. Does nothing when already started. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    /** Stops locating; pending fixes are dropped. */
    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (option.openGps) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
        return location;
    }
}
