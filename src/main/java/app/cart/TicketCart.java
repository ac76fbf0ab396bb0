package app.cart;

import java.util.ArrayList;

import app.ticket.Ticket;

/**
 * The reserved tickets waiting to be ordered.
 */
public class TicketCart extends ArrayList<Ticket> {
}
