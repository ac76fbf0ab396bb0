/*
 * Holds a venue's seating layout from the API: gates, sections, a photo and a seating definition.
 * hasDrawingSection decides whether the layout can be drawn and remembers the answer in a nullable
 * Boolean.
 */
package app.ticket;

import java.util.Iterator;
import java.util.List;
import response.ApiResponse;
import entity.Venue;

/**
 * hasDrawingSection stays null until hasDrawingSection() is first called and is cached from then
 * on.
 */
public class SeatingArrangement extends ApiResponse {
    private long id;
    private String name;
    private Venue venue;
    private List<Gate> gates;
    private List<Section> sections;
    private Boolean hasDrawingSection;
    private String photo;
    private SeatingDefinition seatingDefinition;

    public String getPhoto() {
        return photo;
    }

    public SeatingDefinition getSeatingDefinition() {
        return seatingDefinition;
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * The result is computed once, so later changes to sections, photo or stages are not seen. It
     * is true only when a photo or a stage exists and some section has draw data.
     */
    public boolean hasDrawingSection() {
        if (hasDrawingSection == null) {
            // The flag is set to false before any check, so every early exit also caches false.
            hasDrawingSection = false;
            // Without sections, or with neither a photo nor a stage, there is nothing to draw on,
            // and no section is scanned.
            if (sections == null || (photo == null && (seatingDefinition == null || seatingDefinition.getStages().isEmpty()))) {
                return hasDrawingSection;
            }
            Iterator<Section> iterator = sections.iterator();
            // The loop stops at the first section with draw data, so the order of sections doesn't
            // change the result.
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else if (iterator.next().getDrawData() != null) {
                    this.hasDrawingSection = true;
                    break;
                }
            }
        }
        return hasDrawingSection;
    }
}
