/*
 * Shows a venue, passed as JSON in an extra, on a map fragment. The screen title is the venue
 * name. Once the map is ready, a marker is placed with the passed title and the address as its
 * snippet, its info window is opened, and the camera is centred on it.
 */
package sk.oblerex.ticket.ui.performance;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.ui.BaseActivity;

import entity.Venue;

import sk.ticketmedia.app.android.R;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {
	public static final String EXTRA_VENUE = "sk.oblerex.ticket.MapActivity.EXTRA_VENUE";
	public static final String EXTRA_TITLE = "sk.oblerex.ticket.MapActivity.EXTRA_TITLE";

	private Venue venue;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map);
		venue = Venue.fromJson(getIntent().getStringExtra(EXTRA_VENUE));
		title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(venue.getName());
		//noinspection ConstantConditions
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Without both coordinates, no marker is added and the camera is not moved.
		if (venue != null && venue.getLatitude() != null && venue.getLongitude() != null) {
			LatLng venueLatLng = new LatLng(venue.getLatitude(), venue.getLongitude());
			map.addMarker(new MarkerOptions()
					.position(venueLatLng)
					.title(title)
					.snippet(venue.getAddress()))
					.showInfoWindow();

			// Maps zoom level 15; larger numbers zoom in further.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(venueLatLng, 15));
		}
	}
}
