package com.elnoren.mobile.sign.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.List;

/**
 * One-process location source for the sign-in and web pages: start() asks Android's
 * LocationManager for updates from every enabled provider, and the first fix ends them and is
 * handed to the listener as a BDLocation; with no provider enabled (or no permission) the listener
 * is told that locating failed. stop() ends the updates.
 */
public class LocationHelper {

    private static LocationHelper instance;

    private final LocationManager locationManager;
    private LocationListener listener;
    private boolean started;

    private final android.location.LocationListener updateListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // One answer per start(), as the Baidu client locates once: the first fix ends the
            // updates, and a fix already on its way from another provider is dropped.
            if (started) {
                stop();
                notifyLocated(toBDLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new LocationHelper(activity);
        }
        return instance;
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        List<String> providers = locationManager == null ? null : locationManager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            notifyFailed(null);
            return;
        }
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 2000, 0, updateListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            notifyFailed(null);
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(updateListener);
            started = false;
        }
    }

    private void notifyLocated(BDLocation location) {
        LocationListener l = listener;
        if (l != null && l.isEnabled()) {
            l.onLocated(location);
        }
    }

    private void notifyFailed(BDLocation location) {
        // Posted to the main looper so that a listener set right after start() still hears it.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocationListener l = listener;
                if (l != null && l.isEnabled()) {
                    l.onLocateFailed(location);
                }
            }
        });
    }

    private static BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        return bdLocation;
    }

    public interface LocationListener {
        void onLocated(BDLocation location);

        void onLocateFailed(BDLocation location);

        boolean isEnabled();
    }
}
