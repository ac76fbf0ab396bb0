/*
 * Stand-in for Google Maps (play-services-maps needs Google Play services, which can't run here):
 * only the members the app calls. See SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
