/*
 * Photo record exposing its url and numeric id as public fields.
 */
package app.ticket;

public class Photo {
	public String url;
	public int id;

	public Photo() {
	}
}
