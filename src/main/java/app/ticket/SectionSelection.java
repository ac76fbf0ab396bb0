/*
 * Response data naming a set of sections for a performance. Callers read the performance id, the
 * section ids and whether the selection is active.
 */
package app.ticket;

import java.util.List;
import response.ApiResponse;

public class SectionSelection extends ApiResponse {
    private boolean active;
    private long id;
    private String name;
    private long performanceId;
    private List<Long> sectionIds;
    private String type;

    public long getPerformanceId() {
        return this.performanceId;
    }

    public List<Long> getSectionIds() {
        return this.sectionIds;
    }

    public boolean isActive() {
        return this.active;
    }
}
