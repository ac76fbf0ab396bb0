/*
 * Event that appears in lists as a ListItem, using its picture as image, positionNo as position
 * and its name as title. Besides references to performer, group, category, venue and performances,
 * it offers description helpers that detect and cut off embedded table, image and iframe markup,
 * and a visibility flag read from optional misc fields.
 */
package app.ticket;

import java.util.List;
import java.util.Map;

import entity.NamedEntity;
import entity.Performer;
import entity.Venue;
import listing.ListItem;

public class Event extends NamedEntity implements ListItem {
	private Performer performer;
	private EventGroup eventGroup;
	private String description;
	private String picture;
	private List<Photo> photos;
	private Category category;
	private Venue venue;
	private int positionNo;
	private Map<String, Double> prices;
	private String date;
	private List<Performance> performances;
	private String state;
	private EventMisc miscFields;
	private Organizer organizer;

	public static double aspectRatio = 1.777;

	public Event() {
	}

	@Override
	public String getImageUrl() {
		return picture;
	}

	public Category getCategory() {
		return category;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public long getId() {
		return super.getId();
	}

	@Override
	public int getPosition() {
		return positionNo;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	public EventGroup getEventGroup() {
		return eventGroup;
	}

	public List<Performance> getPerformances() {
		return performances;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public String getPicture() {
		return picture;
	}

	public int getPositionNo() {
		return positionNo;
	}

	/**
	 * Expects a non-null description. Returns it whole when none of the three tags occur;
	 * otherwise cuts before the earliest one. For "Hi<img src=x><table>" the table is at 13 and
	 * the image at 2, so the result is "Hi".
	 */
	public String getCleanDescription() {
		int tablePos = description.indexOf("<table");
		int imgPos = description.indexOf("<img");
		int iframePos = description.indexOf("<iframe");
		int bestEnd = Math.max(tablePos, Math.max(imgPos, iframePos));
		if (bestEnd == -1) {
			return description;
		} else {
			// Absent tags are moved to the end so they never win the minimum.
			tablePos = tablePos == -1 ? description.length() - 1 : tablePos;
            imgPos = imgPos == -1 ? description.length() - 1 : imgPos;
            iframePos = iframePos == -1 ? description.length() - 1 : iframePos;
            bestEnd = Math.min(tablePos, Math.min(imgPos, iframePos));
			return description.substring(0, bestEnd);
		}
	}

	public boolean hasEmbeddedContent() {
        return description != null && (description.contains("<table") ||
                description.contains("<img") ||
                description.contains("<iframe"));
    }

	public boolean isShownOutsideEventGroup() {
		// False when the misc fields are absent.
		return miscFields != null && miscFields.showOutsideEventGroup;
	}

	private static class EventMisc {
		private boolean showOutsideEventGroup = false;

		public EventMisc() {
		}
	}
}
