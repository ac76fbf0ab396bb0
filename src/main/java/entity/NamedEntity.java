/*
 * An API answer that carries an id and a name beside the error envelope fields.
 */
package entity;

import response.ApiResponse;

/**
 * An API object with an id and a name.
 */
public class NamedEntity extends ApiResponse {
	private long id;
	private String name;

	/**
	 * Gson fills this field; it is 0 when the answer has no id key.
	 */
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
