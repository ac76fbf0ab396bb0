/*
 * Event group that appears in lists as a ListItem, mapping pictureUrl to the image, positionNo to
 * the position and title to the title, with a visibility flag.
 */
package app.ticket;

import response.ApiResponse;
import listing.ListItem;

public class EventGroup extends ApiResponse implements ListItem {
	private long id;
	private String title;
	private String date;
	private String pictureUrl;
	private boolean visible;
	private int positionNo;

	public EventGroup() {
	}

	@Override
	public String getImageUrl() {
		return pictureUrl;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getPosition() {
		return positionNo;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
