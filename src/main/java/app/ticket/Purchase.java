/*
 * Purchase of tickets, converted to and from JSON by JsonMapper. Its display list is built lazily:
 * top-level tickets are ordered with extra tickets last and by id otherwise, and each package
 * ticket is followed by its own tickets ordered by performance start. findTicket searches that
 * display list, so it also finds tickets inside packages.
 */
package app.ticket;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import response.ApiResponse;
import json.JsonMapper;

public class Purchase extends ApiResponse {
	private String createApp;
	private String created;
	private String expired;
	private long id;
	private String paid;
	private String paymentApp;
	private String paymentType;
	private String status;
	private List<Ticket> tickets;
	private double ticketsMoney;
	private int ticketsCount;
	private long userId;
	private double transactionMoney;
	/**
	 * Cached display list, built on the first getTicketsToShow call and skipped by Java
	 * serialization as transient.
	 */
	private transient List<Ticket> ticketsToShow;

	public static Purchase fromJson(String json) {
		return new JsonMapper().fromJson(json, Purchase.class);
	}

	public Purchase() {
	}

	/**
	 * Extra tickets sort after the others; otherwise tickets are ordered by id. A ticket without a
	 * performance is not an extra ticket.
	 */
	private static int compareTickets(Ticket t1, Ticket t2) {
		boolean extra1 = t1.getPerformance() != null && t1.getPerformance().getMiscFields() != null && t1.getPerformance().getMiscFields().isExtraTicket();
		boolean extra2 = t2.getPerformance() != null && t2.getPerformance().getMiscFields() != null && t2.getPerformance().getMiscFields().isExtraTicket();
		// Extra tickets go last
		if (extra1 != extra2) {
			return extra1 ? 1 : -1;

		} else {
			return Long.compare(t1.getId(), t2.getId());
		}
	}

	private static int compareByPerformanceDate(Ticket t1, Ticket t2) {
		// Tickets without a performance sort first, then those without a start date; when both
		// lack the same value they count as equal.
		if ((t1.getPerformance() == null) != (t2.getPerformance() == null)) {
			return t1.getPerformance() == null ? -1 : 1;
		}
		if (t1.getPerformance() == null && t2.getPerformance() == null) {
			return 0;
		}
		if ((t1.getPerformance().getDateFrom() == null) != (t2.getPerformance().getDateFrom() == null)) {
			return t1.getPerformance().getDateFrom() == null ? -1 : 1;
		}
		if (t1.getPerformance().getDateFrom() == null && t2.getPerformance().getDateFrom() == null) {
			return 0;
		}

		// Plain String.compareTo on the date text.
		return t1.getPerformance().getDateFrom().compareTo(t2.getPerformance().getDateFrom());
	}

	public Ticket findTicket(long id) {
		// Null when the purchase has no tickets or no ticket has this id.
		if (getTicketsToShow() == null) {
			return null;
		}

		for (Ticket ticket : getTicketsToShow()) {
			if (ticket.getId() == id) {
				return ticket;
			}
		}

		return null;
	}

	public long getId() {
		return id;
	}

	public String getCreated() {
		return created;
	}

	public String getExpiredDate() {
		return expired;
	}

	public List<Ticket> getTickets() {
		return tickets;
	}

	public int getTicketsCount() {
		return ticketsCount;
	}

	public double getTicketsMoney() {
		return ticketsMoney;
	}

	public List<Ticket> getTicketsToShow() {
		if (tickets == null) {
			return null;
		}

		if (ticketsToShow == null) {
			// Sorts into a new list, so the tickets field keeps its own order.
			ticketsToShow = tickets.stream()
                    .sorted((o1, o2) -> Purchase.compareTickets(o1, o2))
                    .collect(Collectors.toList());

			for (int i = 0; i < ticketsToShow.size(); i++) {
				Ticket ticket = ticketsToShow.get(i);
				if (ticket.getPerformance() != null
						&& "package".equals(ticket.getPerformance().getTicketType())
						&& ticket.getPackageTickets() != null) {

					//Sort by performance start date
					Collections.sort(ticket.getPackageTickets(), (o1, o2) -> Purchase.compareByPerformanceDate(o1, o2));
					// The package's own list was just sorted in place; its tickets are inserted
					// right after it and skipped, so inserted tickets are never expanded. Ids [2
					// as a package with children starting on days 5 and 3, then 1] become [1, 2,
					// day-3 child, day-5 child].
					ticketsToShow.addAll(i + 1, ticket.getPackageTickets());
					i += ticket.getPackageTickets().size();
				}
			}
		}

		return ticketsToShow;
	}

	public double getTransactionMoney() {
		return transactionMoney;
	}

	public boolean isPaid() {
		// Only the exact status "paid" counts; null gives false.
		return "paid".equals(status);
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public String toJson() {
		return new JsonMapper().toJson(this);
	}
}
