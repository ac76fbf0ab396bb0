/*
 * Gate record with a name and an optional parent gate; only those two are readable.
 */
package app.ticket;

import response.ApiResponse;

public class Gate extends ApiResponse {
	private long id;
	private String name;
	private String type;
    private Long parentGateId;
	private long seatingArrangementId;
	private Gate parentGate;

	public Gate() {
	}

	public String getName() {
		return name;
	}

    public Gate getParentGate() {
        return parentGate;
    }
}
