/*
 * Stand-in for Google Maps (play-services-maps needs Google Play services, which can't run here):
 * a plain Fragment showing an empty area; getMapAsync calls back on the main thread with the
 * fragment's one GoogleMap, which only records what is put on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Works from any thread, while the real getMapAsync must be called on the main thread and
        // throws otherwise.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
