/*
 * Organizer record with an id and name but no accessors.
 */
package app.ticket;

import response.ApiResponse;

public class Organizer extends ApiResponse {
	private long id;
	private String name;

	public Organizer() {
	}
}
