/*
 * Stand-in for Google Maps (play-services-maps needs Google Play services, which can't run here):
 * a camera move, as made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
