/* Stand-in for the NAVER Maps SDK (not served; a device's location): the "my location" manager,
 * on Android's LocationManager. While enabled it takes updates from the GPS and network providers
 * that are on, and hands each fix to the listener as an NGeoPoint; a listener answering false
 * stops the updates. Needs the location permission, which the caller checks. */
package com.nhn.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapLocationManager {
    public interface OnLocationChangeListener {
        /** Returns whether to keep receiving fixes. */
        boolean onLocationChanged(NMapLocationManager manager, NGeoPoint point);

        void onLocationUpdateTimeout(NMapLocationManager manager);

        void onLocationUnavailableArea(NMapLocationManager manager, NGeoPoint point);
    }

    private static final long MIN_TIME_MS = 1000;

    private final LocationManager locationManager;
    private OnLocationChangeListener listener;
    private boolean enabled;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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

    public NMapLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the updates; with reportLastKnownLocation the providers' last fix is handed over at
     * once. Returns false when no provider is on.
     */
    public boolean enableMyLocation(boolean reportLastKnownLocation) {
        Location lastKnown = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, locationListener, Looper.getMainLooper());
                enabled = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        }
        if (enabled && reportLastKnownLocation && lastKnown != null) {
            report(lastKnown);
        }
        return enabled;
    }

    public boolean isMyLocationEnabled() {
        return enabled;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(locationListener);
        enabled = false;
    }

    private void report(Location location) {
        if (listener != null && !listener.onLocationChanged(this, new NGeoPoint(location.getLongitude(), location.getLatitude()))) {
            disableMyLocation();
        }
    }
}
