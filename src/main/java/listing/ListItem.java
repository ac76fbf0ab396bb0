/*
 * An entry of the tile lists: an image, an id, a position and a title.
 */
package listing;

/**
 * An entry of the picture-tile lists (home and search): events, event groups and performances.
 */
public interface ListItem {
	String getImageUrl();

	long getId();

	int getPosition();

	String getTitle();
}
