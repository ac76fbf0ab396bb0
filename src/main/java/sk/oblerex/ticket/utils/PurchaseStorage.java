/*
 * Keeps the user's purchases available both online and offline. List and detail requests go to the
 * API, and each success is written to JSON files through FileStorage; those files answer the same
 * calls when there is no network. Downloading a paid purchase indexes its purchased tickets into
 * two maps: ticket to purchase, and ticket to start and end time. Each map is persisted to its own
 * file only when it changes. fetchTicket uses the first map to find which purchase to load,
 * findTicketIdsNear scans the second for tickets happening around a given time, and all three
 * structures are loaded in the constructor and reset by clear.
 */
package sk.oblerex.ticket.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.widget.Toast;

import app.util.FileStorage;
import app.util.PurchaseUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import api.ApiClient;

import response.PurchaseListResponse;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.api.request.PurchaseDetailReq;
import sk.oblerex.ticket.api.request.PurchaseListReq;
import sk.oblerex.ticket.common.utils.DateUtils;

import api.ToastApiCallback;

import request.ApiRequest;

import app.ticket.Purchase;
import app.ticket.Ticket;

public class PurchaseStorage {
	private static final Logger LOG = Logger.getLogger(PurchaseStorage.class.getName());
	private final Context context;
	private final FileStorage fileStorage;
	/**
	 * Last purchase list from the server or from purchaseList.json; it is served as is when there
	 * is no network.
	 */
	private List<Purchase> purchases;
	/**
	 * Maps a ticket id to the id of the purchase holding it; fetchTicket depends on it.
	 */
	private HashMap<Long, Long> purchaseMap;
	/**
	 * Maps a ticket id to {start, end}; the end may be null and is resolved only when read.
	 */
	private HashMap<Long, Date[]> ticketTimes;

	public PurchaseStorage(Context context) {

		this.context = context;
		fileStorage = new FileStorage(context);
		// A missing or unparseable file reads as null, so each structure falls back to empty.
		purchaseMap = readPurchaseMap();
		if (purchaseMap == null)
			purchaseMap = new HashMap<>();

		purchases = readPurchaseList();
		if (purchases == null)
			purchases = new ArrayList<>();

		ticketTimes = readTimeMap();
		if (ticketTimes == null)
			ticketTimes = new HashMap<>();
	}

	private void indexPurchase(Purchase purchase) {
		// Unpaid purchases leave both maps untouched, so their tickets stay unknown to fetchTicket
		// and findTicketIdsNear.
		if (purchase == null || purchase.getTicketsToShow() == null || !purchase.isPaid())
			return;

		boolean changeMap = false;
		boolean changeTime = false;
		for (Ticket ticket : purchase.getTicketsToShow()) {
			if (PurchaseUtils.isPurchased(ticket)) {
				Long oldId = purchaseMap.put(ticket.getId(), purchase.getId());
				// Re-indexing ticket 5 under the same purchase 9 returns 9 and leaves the flag
				// false, so unchanged data is not rewritten.
				changeMap |= oldId == null || purchase.getId() != oldId;

				Date ticketStartTime = DateUtils.parseSql(ticket.getPerformance().getDateFrom());
				Date ticketEndTime = DateUtils.parseSql(ticket.getPerformance().getDateTo());
				Date[] oldTime = ticketTimes.put(ticket.getId(), new Date[]{ticketStartTime, ticketEndTime});
				// A new ticket or a changed start or end time marks the time map dirty.
				changeTime |= oldTime == null || !ticketStartTime.equals(oldTime[0]) || !java.util.Objects.equals(ticketEndTime, oldTime[1]);

			} else {
				// Tickets that are not purchased are removed from both maps each time their
				// purchase is indexed again.
				changeMap |= purchaseMap.remove(ticket.getId()) != null;
				changeTime |= ticketTimes.remove(ticket.getId()) != null;
			}
		}
		// Each file is rewritten at most once per indexed purchase, and only when its map changed.
		if (changeMap)
			savePurchaseMap();

		if (changeTime)
			saveTimeMap();
	}

	/**
	 * Only a missing end is derived. A start at 21:30 gives 21 + 3 > 23, so the end is three hours
	 * later, 00:30 the next day; a start at 19:00 gives 23:59:59 the same day.
	 */
	private Date resolveEndTime(Date eventStartTime, Date ticketEndTime) {
		if (ticketEndTime == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(eventStartTime);

			if (calendar.get(Calendar.HOUR_OF_DAY) + 3 > 23) {
				calendar.add(Calendar.HOUR, 3);
				return calendar.getTime();
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				return calendar.getTime();
			}
		} else
			return ticketEndTime;
	}

	private void fetchPurchase(long ticketId, ResultCallback<Purchase> callback) {
		// The purchase id comes from purchaseMap, so this works for tickets indexed by an earlier
		// download or loaded from the map file.
		downloadPurchase(purchaseMap.get(ticketId), callback);
	}

	private Purchase readPurchase(long purchaseId) {
		// Reads the per-purchase copy written by savePurchase; null means it was never saved.
		String savedPurchase = fileStorage.readFile(purchaseId + ".json");

		if (savedPurchase == null) {
			return null;
		} else {
			return Purchase.fromJson(savedPurchase);
		}
	}

	private HashMap<Long, Long> readPurchaseMap() {
		String savedMap = fileStorage.readFile("ticketPurchaseMap.json");

		if (savedMap != null) {
			try {
				// The anonymous TypeToken keeps the generic key and value types, so the keys come
				// back as Long rather than strings.
				return new Gson().fromJson(savedMap, new TypeToken<HashMap<Long, Long>>() {
				}.getType());
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Can't parse purchase ticket map file", e);
			}
		}

		return null;
	}

	private List<Purchase> readPurchaseList() {
		String savedList = fileStorage.readFile("purchaseList.json");

		if (savedList != null) {
			try {
				return new Gson().fromJson(savedList, new TypeToken<ArrayList<Purchase>>() {
				}.getType());
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Can't parse purchases file", e);
			}
		}
		return null;
	}

	private HashMap<Long, Date[]> readTimeMap() {
		String savedMap = fileStorage.readFile("ticketsTimeMap.json");

		if (savedMap != null) {
			try {
				return new Gson().fromJson(savedMap, new TypeToken<HashMap<Long, Date[]>>() {
				}.getType());
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Can't parse tickets time map file", e);
			}
		}

		return null;
	}

	private void savePurchaseMap() {
		fileStorage.writeFile(new Gson().toJson(purchaseMap), "ticketPurchaseMap.json");
	}

	private void savePurchase(Purchase purchase) {
		fileStorage.writeFile(purchase.toJson(), purchase.getId() + ".json");
	}

	private void savePurchaseList(List<Purchase> purchases) {
		fileStorage.writeFile(new Gson().toJson(purchases), "purchaseList.json");
	}

	private void saveTimeMap() {
		fileStorage.writeFile(new Gson().toJson(ticketTimes), "ticketsTimeMap.json");
	}

	public void clear() {
		// Detail files are deleted for each purchase in the current list, then the in-memory state
		// is reset so later calls start empty.
		for (Purchase purchase : purchases) {
			fileStorage.deleteFile(purchase.getId() + ".json");
		}
		fileStorage.deleteFile("ticketsTimeMap.json");
		fileStorage.deleteFile("ticketPurchaseMap.json");
		fileStorage.deleteFile("purchaseList.json");

		purchaseMap = new HashMap<>();
		ticketTimes = new HashMap<>();
		purchases = new ArrayList<>();
	}

	public void downloadPurchase(long purchaseId, ResultCallback<Purchase> callback) {
		ApiRequest purchaseRequest = new PurchaseDetailReq(purchaseId);
		// The embedded relations become part of the saved copy, so whatever is left out here is
		// also absent when the purchase is read offline.
		purchaseRequest.include(
				"tickets",
				"tickets.performance",
				"tickets.performance.event",
				"tickets.performance.venue",
				"tickets.performance.printableTicket",
				"tickets.performance.extraFieldsDefinition",
				"tickets.performance.miscFields",

				"tickets.qr",
				"tickets.gate",
				"tickets.gate.parentGate",
				"tickets.extraFieldsData",
				"tickets.discount",
				"tickets.voucher",
				"tickets.section",
				"tickets.section.gate",
				"tickets.section.gate.parentGate",
				"tickets.performance.ticketType",

				"tickets.packageTickets",
				"tickets.packageTickets.seasonTicketId",
				"tickets.packageTickets.gate",
				"tickets.packageTickets.gate.parentGate",
				"tickets.packageTickets.performance",
				"tickets.packageTickets.performance.printableTicket",
				"tickets.packageTickets.performance.venue",
				"tickets.packageTickets.qr",
				"tickets.packageTickets.section",
				"tickets.packageTickets.section.gate",
				"tickets.packageTickets.section.gate.parentGate"
		);

		new ApiClient(context).execute(purchaseRequest, new ToastApiCallback<Purchase>(context) {

			@Override
			public boolean isQuiet() {
				// Reports failure to the caller whenever the base callback asks isQuiet, and
				// answers true.
				callback.onFailure();
				return true;
			}

			@Override
			public void onNoNetwork() {
				// Offline, the last saved copy of this purchase is returned, or failure if none
				// exists.
				Purchase purchase = readPurchase(purchaseId);
				if (purchase != null) {
					callback.onSuccess(purchase);
				} else {
					callback.onFailure();
				}
			}

			@Override
			public void onSuccess(Purchase purchase) {
				// Indexing runs before the callback, so the caller already sees this purchase's
				// tickets in both maps.
				indexPurchase(purchase);
				savePurchase(purchase);
				callback.onSuccess(purchase);
			}
		});
	}

	public void fetchPurchases(ResultCallback<List<Purchase>> callback) {
		ApiRequest purchaseRequest = new PurchaseListReq();
		purchaseRequest.include("ticketsCount");

		new ApiClient(context).execute(purchaseRequest, new ToastApiCallback<PurchaseListResponse>(context) {
			@Override
			public void onNoNetwork() {
				// Falls back to the list held in memory, which is the stored file or the last
				// successful fetch.
				if (purchases != null) {
					callback.onSuccess(purchases);
				} else {
					callback.onFailure();
				}
			}

			@Override
			public void onServerError(int code, String message) {
				// Only 503 and 429 show a toast here; other server errors get no message from this
				// override.
				if (code == HttpURLConnection.HTTP_UNAVAILABLE || code == 429) {
					Toast.makeText(context, R.string.error_server_unavailable, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public boolean isQuiet() {
				callback.onFailure();
				return true;
			}

			@Override
			public void onSuccess(PurchaseListResponse purchaseListResponse) {
				// The server list replaces the cached one wholesale and is saved before the caller
				// is told.
				purchases = purchaseListResponse.getPurchases();
				savePurchaseList(purchases);
				callback.onSuccess(purchases);
			}
		});
	}

	public void fetchTicket(long ticketId, ResultCallback<Ticket> callback) {
		fetchPurchase(ticketId, new ResultCallback<Purchase>() {
			@Override
			public void onSuccess(Purchase purchase) {
				// Fails when the purchase does not contain the ticket, even though the download
				// itself succeeded.
				Ticket ticket = purchase.findTicket(ticketId);
				if (ticket != null) {
					callback.onSuccess(ticket);
				} else {
					callback.onFailure();
				}
			}

			@Override
			public void onFailure() {
				callback.onFailure();
			}
		});
	}

	public Set<Long> findTicketIdsNear(long askTime) {
		// A LinkedHashSet keeps the order in which tickets are found and drops repeats; that order
		// follows the time map's keys.
		Set<Long> foundTicketIds = new LinkedHashSet<>();

		for (long ticketId : ticketTimes.keySet()) {
			Date eventTime = ticketTimes.get(ticketId)[0];
			Date endTime = ticketTimes.get(ticketId)[1];
			endTime = resolveEndTime(eventTime, endTime);

			if (Math.abs(endTime.getTime() - eventTime.getTime()) > 604800000L)  // Skip tickets valid for more than a week.
				continue;

			// Asked at 18:00, a ticket starting at 20:00 gives a startDiff of two hours and is
			// included; one that started at 17:00 with no end runs to 23:59:59, so its endDiff is
			// positive and it is included too.
			long startDiff = eventTime.getTime() - askTime;
			long endDiff = endTime.getTime() - askTime;
			// Starts within the next four hours, or has already started and not yet ended.
			if (startDiff >= 0 && startDiff < 14400000L) {
				foundTicketIds.add(ticketId);
			} else if (startDiff < 0 && endDiff >= 0) {
				foundTicketIds.add(ticketId);
			}
		}

		return foundTicketIds;
	}

	/**
	 * Result hook for the asynchronous loads; onFailure carries no reason.
	 */
	public interface ResultCallback<T> {
		void onSuccess(T result);

		void onFailure();
	}
}
