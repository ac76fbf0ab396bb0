/*
 * Voucher whose code lets Ticket apply a voucher-type discount.
 */
package app.ticket;

import response.ApiResponse;

public class Voucher extends ApiResponse {
	private long discountId;
	private String code;
	private long id;

	public String getCode() {
		return code;
	}
}
