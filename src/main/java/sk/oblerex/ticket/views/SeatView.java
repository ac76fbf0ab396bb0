/*
 * Draws a zoomable seat map for one section and lets the user toggle seats by tapping.
 * setSectionData must run first. It builds paints per price category, pairs each seat with its
 * ticket, and extends the content bounds around every seat. It also appends one labelled indicator
 * per row name. onDraw colours each seat from its ticket state, the cart and the price category,
 * under the draw matrix from ZoomableView. onTap finds the seat under the point, adds or removes
 * its ticket in the selected list and reports the change to the listener.
 */
package sk.oblerex.ticket.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;

import app.ticket.PriceCategory;
import app.ticket.PriceCategory.PriceCategoryName;
import app.ticket.SeatingSection;
import app.ticket.SeatingSection.SectionSeat;
import app.ticket.Section;
import app.ticket.Ticket;

public class SeatView extends ZoomableView {
	/**
	 * Seats come first, then row indicators; indicators have a null seat name, which is how the
	 * rest of the code tells them apart.
	 */
	private List<SeatItem> seatItems;
	private Paint availablePaint;
	private Paint textPaint;
	private Paint inCartPaint;
	private Paint selectedPaint;
	private Paint unavailablePaint;
	private Paint rowIndicatorPaint;
	private SeatTapListener seatTapListener;
	/**
	 * Tickets toggled on by taps, in tap order.
	 */
	private List<Ticket> selectedTickets;
	private long performanceId;
	private Section section;
	/**
	 * Maps a price category name id to its paint; rebuilt on each setSectionData call.
	 */
	private HashMap<Long, Paint> colorPaints;

	public SeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private SeatItem findSeatAt(float x, float y) {
		// Before setSectionData there is nothing to hit.
		if (section == null)
			return null;

		// The point must be in the same coordinates as the seat positions. Returns the first seat
		// in list order whose circle holds it; indicators are skipped, so tapping one counts as
		// tapping no seat.
		return seatItems.stream()
						.filter(SeatView::isSeat)
						.filter(item -> isInsideSeat(x, y, item))
						.findFirst()
						.orElse(null);
	}

	private static boolean isSeat(SeatItem item) {
		return item.getSeat().getName() != null;
	}

	private static boolean isInsideSeat(float x, float y, SeatItem item) {
		// The boundary is excluded: for a seat at (10, 10) with radius 5, a tap at (13, 14) gives
		// 9 + 16 = 25, which is not less than 25, so it misses.
		return Math.pow(x - item.getSeat().getX(), 2) + Math.pow(y - item.getSeat().getY(), 2) < Math.pow(item.getSeat().getRadius(), 2);
	}

	private static SeatItem createSeatItem(SeatingSection section, SectionSeat seat) {
		return new SeatItem(section, seat);
	}

	private static Stream<SeatItem> seatsOf(SeatingSection seatingSection) {
		// A row with no seat list contributes nothing; each seat is wrapped together with its own
		// row.
		return seatingSection.getSeats() == null ? Stream.empty() : seatingSection.getSeats().stream().map(seat -> createSeatItem(seatingSection, seat));
	}

	private static int columnGap(int[] xs, int i) {
		// Needs a sorted array and an i of at least 1; gives the gap between neighbouring values.
		return xs[i] - xs[i - 1];
	}

	private static int rowGap(int[] ys, int i) {
		return ys[i] - ys[i - 1];
	}

	private static boolean isSameRow(SectionSeat seat, SectionSeat other) {
		// Requiring a different x keeps a seat from matching itself, so noneInSameRow can scan a
		// list that contains the seat.
		return seat.getY() == other.getY() && seat.getX() != other.getX();
	}

	private static boolean noneInSameRow(List<SeatItem> items, SectionSeat seat) {
		return items.stream().map(SeatItem::getSeat).noneMatch(other -> isSameRow(seat, other));
	}

	private static boolean isSameColumn(SectionSeat seat, SectionSeat other) {
		return seat.getX() == other.getX() && seat.getY() != other.getY();
	}

	private static boolean noneInSameColumn(List<SeatItem> items, SectionSeat seat) {
		return items.stream().map(SeatItem::getSeat).noneMatch(other -> isSameColumn(seat, other));
	}

	private void init(Context context) {
		selectedTickets = new ArrayList<>();

		availablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		availablePaint.setColor(ContextCompat.getColor(context, R.color.seat_available));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ContextCompat.getColor(context, R.color.clWhite));
		textPaint.setTextAlign(Paint.Align.CENTER);

		inCartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inCartPaint.setColor(ContextCompat.getColor(context, R.color.seat_in_cart));

		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(ContextCompat.getColor(context, R.color.seat_selected));

		unavailablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unavailablePaint.setColor(ContextCompat.getColor(context, R.color.seat_not_available));

		rowIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rowIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.row_indicator));
	}

	public boolean isSelected(Ticket ticket) {
		// Matching follows Ticket's equals through List.contains.
		return selectedTickets.contains(ticket);
	}

	public void setSectionData(long performanceId, Section section, List<PriceCategory.PriceCategoryName> priceCategoryNames) {
		this.performanceId = performanceId;
		this.section = section;

		colorPaints = new HashMap<>();
		for (PriceCategoryName priceCategoryName : priceCategoryNames) {
			Paint priceCategoryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The colour value is expected without the leading hash; Color.parseColor throws on
			// text it can't read.
			priceCategoryPaint.setColor(Color.parseColor('#' + priceCategoryName.getColor()));
			colorPaints.put(priceCategoryName.getId(), priceCategoryPaint);
		}

		HashMap<String, Ticket> ticketMap = new HashMap<>();
		if (section.getTickets() != null) {
			for (Ticket ticket : section.getTickets()) {
				// The key is "sectionId,rowName,seatName" and must match the seatName built
				// below. Seats without a match get a null ticket.
				ticketMap.put(ticket.getSeat(), ticket);
			}
		}

		seatItems = section.getSeatsDefinition().stream().flatMap(SeatView::seatsOf).collect(Collectors.toList());

		// Stays Integer.MAX_VALUE when there are no seats; it is then never read, because every
		// row without seats is skipped below.
		int minDiameter = Integer.MAX_VALUE;
		for (SeatItem item : seatItems) {
			String seatName = section.getId() + "," + item.getSection().getName() + "," + item.getSeat().getName();
			item.getSeat().setTicket(ticketMap.get(seatName));
			// Grows the content bounds to the square around each seat's circle.
			expandMin(item.getSeat().getX() - item.getSeat().getRadius(), item.getSeat().getY() - item.getSeat().getRadius());
			expandMax(item.getSeat().getX() + item.getSeat().getRadius(), item.getSeat().getY() + item.getSeat().getRadius());

			minDiameter = Math.min(minDiameter, 2 * item.getSeat().getRadius());
		}

		// One indicator per section name, placed before its first seat
		List<SeatItem> rowIndicatorItems = new ArrayList<>();
		Set<String> rowNames = new HashSet<>();
		for (SeatingSection sectionWithSeat : section.getSeatsDefinition()) {
			// The first row with a given name claims that name even when it has no seats, so a
			// later row with the same name gets no indicator.
			if (rowNames.contains(sectionWithSeat.getName()))
				continue;

			rowNames.add(sectionWithSeat.getName());
			if (sectionWithSeat.getSeats() == null || sectionWithSeat.getSeats().isEmpty())
				continue;

			SectionSeat indicatorRow;
			// The two arrays are sorted independently, so xs[0] is the leftmost x and ys[0] the
			// top y, possibly from different seats.
			int[] xs = sectionWithSeat.getSeats().stream().mapToInt(SectionSeat::getX).sorted().toArray();
			int[] ys = sectionWithSeat.getSeats().stream().mapToInt(SectionSeat::getY).sorted().toArray();

			// A lone seat has no gap to measure: with a minimum diameter of 20 and the seat at x =
			// 100, the indicator sits at x = 76 with radius 10.
			if (xs.length == 1)
				indicatorRow = new SectionSeat(xs[0] - minDiameter - minDiameter / 5, ys[0], minDiameter / 2);
			else {
				// Picks the lower median of the gaps between neighbours. For xs 10, 30, 50, 90 the
				// gaps are 20, 20, 40; skipping (4 - 2) / 2 = 1 leaves 20, so the indicator goes
				// one column left, at x = -10. A row at a single y gives a row gap of 0.
				int columnGap = IntStream.range(1, xs.length).map(i -> columnGap(xs, i)).sorted().skip((xs.length - 2) / 2).findFirst().orElse(0);
				int rowGap = IntStream.range(1, ys.length).map(i -> rowGap(ys, i)).sorted().skip((ys.length - 2) / 2).findFirst().orElse(0);
				indicatorRow = new SectionSeat(xs[0] - columnGap, ys[0] - rowGap, minDiameter / 2);
			}
			// The indicator is counted in the bounds at this position, before any alignment.
			expandMin(indicatorRow.getX() - indicatorRow.getRadius(), indicatorRow.getY() - indicatorRow.getRadius());
			expandMax(indicatorRow.getX() + indicatorRow.getRadius(), indicatorRow.getY() + indicatorRow.getRadius());
			rowIndicatorItems.add(new SeatItem(sectionWithSeat, indicatorRow));
		}
		// Align the indicators to the left or top edge when they don't share a row or column
		if (rowIndicatorItems.stream().map(SeatItem::getSeat).allMatch(seat -> noneInSameRow(rowIndicatorItems, seat))) {
			// The first test wins when both hold, so a single indicator is always pushed to the
			// left edge. Each indicator's left edge is placed at minX, as grown by the expandMin
			// calls above.
			for (SeatItem item : rowIndicatorItems) {
				item.getSeat().setX((int) minX + item.getSeat().getRadius());
			}
		} else if (rowIndicatorItems.stream().map(SeatItem::getSeat).allMatch(seat -> noneInSameColumn(rowIndicatorItems, seat))) {
			for (SeatItem item : rowIndicatorItems) {
				item.getSeat().setY((int) minY + item.getSeat().getRadius());
			}
		}
		// Moved indicators are added to the bounds again at their final position.
		for (SeatItem item : rowIndicatorItems) {
			expandMin(item.getSeat().getX() - item.getSeat().getRadius(), item.getSeat().getY() - item.getSeat().getRadius());
			expandMax(item.getSeat().getX() + item.getSeat().getRadius(), item.getSeat().getY() + item.getSeat().getRadius());
		}

		// Appended after the seats, so indicators are drawn last and appear over any seat they
		// overlap.
		seatItems.addAll(rowIndicatorItems);
		requestLayout();
	}

	public int getSelectedCount() {
		return selectedTickets.size();
	}

	public List<Ticket> getSelectedTickets() {
		return selectedTickets;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Seat coordinates are in content space; the matrix maps them to the screen, and restore
		// removes it afterwards.
		canvas.concat(getDrawMatrix());

		if (section != null && seatItems != null) {
			for (SeatItem item : seatItems) {
				Paint seatPaint;

				// A seat with no matching ticket shows as in the cart when the cart holds this
				// performance and seat key, and as unavailable otherwise. Indicators also land
				// here, but their paint is not used.
				if (item.getSeat().getTicket() == null) {
					String seatName = section.getId() + "," + item.getSection().getName() + "," + item.getSeat().getName();
					if (App.from(getContext()).getCart().isInCart(performanceId, seatName))
						seatPaint = inCartPaint;
					else
						seatPaint = unavailablePaint;
				} else if (isSelected(item.getSeat().getTicket())) {
					seatPaint = selectedPaint;
				} else {
					// The ticket's effective price category wins over the seat's own category id;
					// an id without a paint falls back to availablePaint.
					Long priceCategoryNameId = (item.getSeat().getTicket() != null && item.getSeat().getTicket().getEffectivePriceCategory() != null)
							? item.getSeat().getTicket().getEffectivePriceCategory().getPriceCategoryNameId()
							: item.getSeat().getPriceCategoryNameId();

					if (colorPaints != null)
						seatPaint = colorPaints.get(priceCategoryNameId);
					else
						seatPaint = null;

					if (seatPaint == null)
						seatPaint = availablePaint;
				}

				// Centres the text vertically on the seat: with an ascent of -20 and a descent of
				// 6 the shift is +7, so the baseline sits 7 px below the centre.
				int textY = (int) (item.getSeat().getY() - ((textPaint.descent() + textPaint.ascent()) / 2));

				if (item.getSeat().getName() == null) {
					// Indicators are drawn as a square whose side is twice the radius, labelled
					// with the row name.
					int halfSize = item.getSeat().getRadius();
					canvas.drawRect(item.getSeat().getX() - halfSize,
							item.getSeat().getY() - halfSize,
							item.getSeat().getX() + halfSize,
							item.getSeat().getY() + halfSize,
							rowIndicatorPaint);
					canvas.drawText(item.getSection().getName(), item.getSeat().getX(), textY, textPaint);
				} else {
					canvas.drawCircle(item.getSeat().getX(), item.getSeat().getY(), item.getSeat().getRadius(), seatPaint);
					canvas.drawText(item.getSeat().getName(), item.getSeat().getX(), textY, textPaint);
				}
			}
		}
		canvas.restore();
	}

	public void setSeatClickListener(SeatTapListener seatTapListener) {
		this.seatTapListener = seatTapListener;
	}

	@Override
	void onTap(float x, float y) {
		// Without a listener, taps are ignored and the selection does not change.
		if (seatTapListener == null)
			return;

		SeatItem seatItem = findSeatAt(x, y);
		if (seatItem != null) {
			// A seat without a ticket is neither selected nor added, so tapping it changes nothing
			// and reports nothing.
			if (selectedTickets.contains(seatItem.getSeat().getTicket())) {
				selectedTickets.remove(seatItem.getSeat().getTicket());
				seatTapListener.onSeatToggled(seatItem, false);
			} else if (seatItem.getSeat().getTicket() != null) {
				selectedTickets.add(seatItem.getSeat().getTicket());
				seatTapListener.onSeatToggled(seatItem, true);
			}
		} else
			seatTapListener.onNoSeatTapped();
	}

	public interface SeatTapListener {
		void onSeatToggled(SeatItem seatItem, boolean selected);

		void onNoSeatTapped();
	}

	/**
	 * Pairs a seat or an indicator with the row it belongs to; the row name is used in the cart
	 * key and as the indicator label. Only SeatView can create it.
	 */
	public static class SeatItem {
		private final SeatingSection section;
		private final SectionSeat seat;

		public SeatingSection getSection() {
			return section;
		}

		public SectionSeat getSeat() {
			return seat;
		}

		private SeatItem(SeatingSection section, SectionSeat seat) {
			this.section = section;
			this.seat = seat;
		}
	}
}
