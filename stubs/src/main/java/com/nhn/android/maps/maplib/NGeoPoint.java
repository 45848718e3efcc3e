/* Stand-in for the NAVER Maps SDK (not served): a point on the earth in degrees. */
package com.nhn.android.maps.maplib;

public class NGeoPoint {
    public double longitude;
    public double latitude;

    public NGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
