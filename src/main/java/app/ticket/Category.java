/*
 * Read-only category record with an id, name, priority and menu flag; the name-only constructor
 * leaves the other three at their defaults of zero, zero and false.
 */
package app.ticket;

import response.ApiResponse;

public class Category extends ApiResponse {
	private long id;
	private String name;
	private int priority;
	private boolean inMenu;

	public Category() {
	}

	public String getName() {
		return name;
	}

    public int getPriority() {
		return priority;
	}

	public boolean isInMenu() {
		return inMenu;
	}

	public long getId() {
		return id;
	}

	public Category(String name) {
		this.name = name;
	}
}
