package app.ticket;

import api.ApiResponse;

/**
 * Exposes no accessors; id and name cannot be read from other classes.
 */
public class Organizer extends ApiResponse {
	private long id;
	private String name;

	public Organizer() {
	}
}
