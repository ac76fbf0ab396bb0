/*
 * Shows one ticket, loaded by id from purchase storage unless already held, with its performance,
 * venue, seat, gate and stair, price, extra fields and, for printable tickets, a QR code. The
 * options menu offers a venue map when coordinates exist and sharing when the ticket is printable.
 * Sharing draws the QR view into a bitmap, writes it as a PNG in the cache directory on a
 * background task and offers it through a FileProvider chooser. bindTicket writes to views looked
 * up in onCreateView, so it may run only after that lookup.
 */
package sk.oblerex.ticket.ui.ticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import qr.QrCodeGenerator;
import task.FragmentTask;
import app.util.AnalyticsTextUtils;
import app.util.PriceFormatter;
import app.ticket.Gate;
import app.ticket.Performance;
import app.ticket.Ticket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.ui.performance.MapActivity;
import sk.oblerex.ticket.utils.PurchaseStorage;

public class TicketFragment extends Fragment {

	private static final Logger LOG = Logger.getLogger(TicketFragment.class.getName());

	/**
	 * Multiplied by densityDpi to give the QR image's side in pixels, about 1.5 inches; at 320 dpi
	 * that is 480 px.
	 */
	private static final Double SCALE_FACTOR = 1.5;

	/**
	 * Read from the arguments in onCreate and used only to fetch the ticket when none is held.
	 */
	private long ticketId;

	private Ticket ticket;

	private View qrCodeView;

	private TextView ticketIdText;

	private ImageView qrCodeImage;

	private TextView performanceInfoText;

	private TextView seatText;

	private TextView gateText;

	private TextView stairText;

	private TextView venueText;

	private TextView extraDataText;

	private TextView priceText;

	private View testView;

	private View gateGroup;

	private View stairGroup;

	private View extraDataGroup;

	/**
	 * Uses the view's current size, so the image must already be laid out; createBitmap rejects a
	 * zero width or height. Black is filled in first because RGB_565 has no alpha, and it shows
	 * wherever the view draws nothing.
	 */
	private Bitmap captureQrCode() {
		final Bitmap qr = Bitmap.createBitmap(qrCodeImage.getWidth(), qrCodeImage.getHeight(), Bitmap.Config.RGB_565);
		qr.eraseColor(Color.BLACK);
		qrCodeImage.draw(new Canvas(qr));
		return qr;
	}

	/**
	 * Holds the fragment through FragmentTask, whose getFragment can return null, so each step
	 * checks again for the fragment and its context. Every share overwrites the same cached
	 * image.png.
	 */
	private static class SaveQrCodeTask extends FragmentTask<TicketFragment, Bitmap, Void, File> {

		SaveQrCodeTask(TicketFragment fragment) {
			super(fragment);
		}

		@Override
		protected File doInBackground(Bitmap... params) {
			final TicketFragment fragment = getFragment();
			if (fragment == null) {
				return null;
			}
			final Context context = fragment.getContext();
			if (context == null) {
				return null;
			}
			File file = null;

			FileOutputStream out = null;
			try {
				// The file must lie under a path the FileProvider exposes, or getUriForFile throws
				// when the share intent is built.
				File imagePath = new File(context.getCacheDir(), "images");
				imagePath.mkdirs();
				file = new File(imagePath, "image.png");
				out = new FileOutputStream(file);

				// PNG is lossless, so the quality value is ignored; a failed compress clears file,
				// and no share follows.
				if (!params[0].compress(Bitmap.CompressFormat.PNG, 75, out)) {
					file = null;
				}
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "", e);
				file = null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						//ignore
					}
				}
			}

			return file;
		}

		/**
		 * Runs on the main thread after writing and opens a chooser only when a file exists and
		 * the fragment is still attached to a context.
		 */
		@Override
		protected void onPostExecute(File file) {
			final TicketFragment fragment = getFragment();
			if (file != null && fragment != null && fragment.getContext() != null) {
				Intent shareIntent = createShareIntent(fragment.getContext(), file);
				if (shareIntent != null) {
					fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.action_share_using)));
				}
			}
		}
	}

	/**
	 * The MIME type comes from the provider through the content resolver, and the read grant lets
	 * the receiving app open the URI.
	 */
	private static Intent createShareIntent(Context context, File file) {
		final Uri fileUri = FileProvider.getUriForFile(context, "sk.ticketmedia.app.android.fileprovider", file);
		if (fileUri != null) {
			return new Intent(Intent.ACTION_SEND)
					.setDataAndType(fileUri, context.getContentResolver().getType(fileUri))
					.putExtra(Intent.EXTRA_STREAM, fileUri)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		return null;
	}

	/**
	 * The venue is passed as JSON together with the event title; the menu shows this action only
	 * when the venue has both coordinates.
	 */
	private void openVenueMap() {
		if (ticket == null) {
			return;
		}

		final Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra(MapActivity.EXTRA_VENUE, ticket.getPerformance().getVenue().toJson());
		intent.putExtra(MapActivity.EXTRA_TITLE, ticket.getEventTitle());
		startActivity(intent);
	}

	private void shareQrCode() {
		new SaveQrCodeTask(this).execute(captureQrCode());
	}

	/**
	 * Sends one VIEW_ITEM event whose single entry is wrapped in the ITEMS array; the name joins
	 * event title and performance info, passed through truncate with a limit of 100.
	 */
	private void logViewItem() {
		final Context context = getContext();
		if (context != null) {
			final Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(ticket.getEventTitle() + " - " + ticket.getPerformance().getInfo(), 100));
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ticket");
			params.putString(FirebaseAnalytics.Param.ITEM_ID, "ticket-" + ticket.getId());

			final Bundle itemParams = new Bundle();
			itemParams.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{params});

			FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, itemParams);
		}
	}

	/**
	 * Returns null unless both the ticket and its performance report extra fields. Otherwise it
	 * joins with spaces, in definition order, the ticket's values for fields whose definition has
	 * flag 1; fields "row" and "seat" with values "A" and "5" give "A 5".
	 */
	private String buildExtraData() {
		if (ticket.hasExtraFields()) {
			final Performance performance = ticket.getPerformance();
			if (performance.hasExtraFields()) {
				List<String> values = new ArrayList<>();
				for (Performance.ExtraField field : ticket.getPerformance().getExtraFieldsDefinition()) {
					if (field.hasFlag(1)) {
						values.add(ticket.getExtraFieldsData().get(field.getName()));
					}
				}

				return TextUtils.join(" ", values);
			}
		}

		return null;
	}

	/**
	 * An empty code shows nothing. The value "preview", in any case, shows a white background and
	 * the test label instead of a code. Any other value is encoded as a square bitmap as wide as
	 * the screen.
	 */
	private void showQrCode(String qrCode) {
		if (TextUtils.isEmpty(qrCode)) {
			return;
		}

		if (qrCode.equalsIgnoreCase("preview")) {

			qrCodeImage.setBackgroundColor(Color.WHITE);
			testView.setVisibility(View.VISIBLE);

			return;
		}

		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		qrCodeImage.setImageBitmap(QrCodeGenerator.encode(qrCode).size(size.x, size.x).toBitmap());
	}

	private void bindTicket(Ticket ticket) {
		ticketIdText.setText(getString(R.string.fm_ticket_id, ticket.getId()));

		final String eventInfo;
		if (TextUtils.isEmpty(ticket.getPerformance().getInfoSecond())) {
			eventInfo = getString(R.string.fm_eventPerfInfo, ticket.getPerformance().getInfo());
		} else {
			eventInfo = getString(R.string.fm_eventPerfInfoSecond, ticket.getPerformance().getInfo(), ticket.getPerformance().getInfoSecond());
		}

		performanceInfoText.setText(Html.fromHtml(eventInfo));
		venueText.setText(getString(R.string.fm_venue_address, ticket.getPerformance().getVenue().getName(), ticket.getPerformance().getVenue().getAddress()));
		// Reserved tickets show the discounted price; every other status shows the price with VAT.
		priceText.setText(PriceFormatter.formatPrice("reserved".equals(ticket.getStatus()) ? ticket.getDiscountedPrice() : ticket.getPriceWithVat()));

		final String extraData = buildExtraData();
		extraDataText.setText(extraData);
		extraDataGroup.setVisibility(TextUtils.isEmpty(extraData) ? View.GONE : View.VISIBLE);

		// Falls back to the section's gate only when the ticket has none; the stair is that gate's
		// parent. A ticket without a gate, whose section has one, shows the section's gate and, if
		// it has a parent, that parent as the stair.
		final Gate gate = ticket.getGate() == null && ticket.getSection() != null ?
				ticket.getSection().getGate() : ticket.getGate();
		final Gate stair = gate == null ? null : gate.getParentGate();
		gateText.setText(gate == null ? null : gate.getName());
		stairText.setText(stair == null ? null : stair.getName());
		gateGroup.setVisibility(gate == null ? View.GONE : View.VISIBLE);
		stairGroup.setVisibility(stair == null ? View.GONE : View.VISIBLE);

		final String seatInfo;
		if (ticket.hasMultipleSeats()) {
			final String[] seatData = ticket.getSeats();
			seatInfo = getString(R.string.fm_section_seat_name, ticket.getSectionName(), seatData[1], seatData[2]);
		} else {
			seatInfo = ticket.getSectionName();
		}

		seatText.setText(seatInfo);
		// Set before showQrCode, so a preview code can still make the label visible in a non-debug
		// build.
		testView.setVisibility(App.DEBUG ? View.VISIBLE : View.GONE);

		if (ticket.getPerformance().isPrintableTicket()) {
			qrCodeView.setVisibility(View.VISIBLE);
			showQrCode(ticket.getQr());
		} else {
			qrCodeView.setVisibility(View.GONE);
			// Clears any earlier bitmap so a non-printable ticket shows no stale code.
			qrCodeImage.setImageDrawable(null);
		}
	}

	/**
	 * Runs again after invalidateOptionsMenu in the fetch callback, so both items stay hidden
	 * until the ticket has loaded.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_location).setVisible(ticket != null && ticket.getPerformance() != null
				&& ticket.getPerformance().getVenue() != null
				&& ticket.getPerformance().getVenue().getLatitude() != null && ticket.getPerformance().getVenue().getLongitude() != null);
		menu.findItem(R.id.action_share).setVisible(ticket != null && ticket.getPerformance() != null && ticket.getPerformance().isPrintableTicket());
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			shareQrCode();
			return true;
		}

		if (item.getItemId() == R.id.action_location) {
			openVenueMap();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Arguments must be present, or getArguments returns null; a missing key reads as 0.
		ticketId = getArguments().getLong("sk.oblerex.ticket.ui.ticket.TicketFragment.ARG_TICKET_ID");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ticket_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_ticket, container, false);

		qrCodeView = rootView.findViewById(R.id.view_qrCode);
		ticketIdText = rootView.findViewById(R.id.textView_ticketId);
		qrCodeImage = rootView.findViewById(R.id.imageView_qrCode);
		performanceInfoText = rootView.findViewById(R.id.textView_performanceInfo);
		seatText = rootView.findViewById(R.id.textView_ticketSeat);
		gateText = rootView.findViewById(R.id.textView_gate);
		stairText = rootView.findViewById(R.id.textView_stair);
		venueText = rootView.findViewById(R.id.textView_performanceVenue);
		extraDataText = rootView.findViewById(R.id.textView_extraData);
		priceText = rootView.findViewById(R.id.textView_ticketPrice);
		testView = rootView.findViewById(R.id.textView_test);

		gateGroup = rootView.findViewById(R.id.group_gate);
		stairGroup = rootView.findViewById(R.id.group_stair);
		extraDataGroup = rootView.findViewById(R.id.group_extraData);

		// A ticket already held, when the view is created again, is bound directly without another
		// fetch.
		if (ticket != null) {
			bindTicket(ticket);
			logViewItem();
		} else {
			App.from(getContext()).getPurchaseStorage().fetchTicket(ticketId, new PurchaseStorage.ResultCallback<Ticket>() {
				@Override
				public void onSuccess(Ticket data) {
					TicketFragment.this.ticket = data;
					// The callback can arrive after the view is gone; the ticket is then only
					// stored, and the next onCreateView binds it. onFailure leaves the views as
					// inflated.
					if (getActivity() != null && getView() != null) {
						bindTicket(TicketFragment.this.ticket);
						getActivity().invalidateOptionsMenu();
						logViewItem();
					}
				}

				@Override
				public void onFailure() {

				}
			});
		}
		if (getActivity() != null) {
			final DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) qrCodeImage.getLayoutParams();
			// The cast truncates; at 480 dpi, 480 × 1.5 gives a 720 px square.
			lp.height = (int) (metrics.densityDpi * SCALE_FACTOR);
			lp.width = (int) (metrics.densityDpi * SCALE_FACTOR);
			qrCodeImage.setLayoutParams(lp);
		}

		return rootView;
	}
}
