/*
 * Carries one section's data as an API response and adds a few derived reads. Availability bounds
 * are looked up in the prices map, and the type string is reduced to one of two section types.
 * toString returns the name, so a list of sections displays by name.
 */
package app.ticket;

import java.util.List;
import java.util.Map;
import response.ApiResponse;

public class Section extends ApiResponse {
    private String color;
    private int count;
    private Shape drawData;
    private Gate gate;
    private long id;
    private String name;
    /**
     * Keyed by string. The availability getters read only its maxAvailable and minAvailable
     * entries.
     */
    private Map<String, Double> prices;
    private List<SectionPhoto> photos;
    private int positionNo;
    private List<SeatingSection> seatsDefinition;
    private List<Ticket> tickets;
    private String type;
    private boolean visible;

    public Shape getDrawData() {
        return drawData;
    }

    public Gate getGate() {
        return gate;
    }

    public Double getMaxAvailable() {
        // Returns null when the map is missing or lacks the key. A key that is present but mapped
        // to null also returns null.
        if (prices == null || !prices.containsKey("maxAvailable")) {
            return null;
        }
        return prices.get("maxAvailable");
    }

    public Double getMinAvailable() {
        if (prices == null || !prices.containsKey("minAvailable")) {
            return null;
        }
        return prices.get("minAvailable");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SectionPhoto> getPhotos() {
        return photos;
    }

    public int getPositionNo() {
        return positionNo;
    }

    public List<SeatingSection> getSeatsDefinition() {
        return seatsDefinition;
    }

    public SectionType getSectionType() {
        // Only an exact "free" match gives FREE. Any other string, including null, maps to SEATS.
        return SectionType.FREE.getValue().equals(type) ? SectionType.FREE : SectionType.SEATS;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return getName();
    }
}
