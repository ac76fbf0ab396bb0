/*
 * An answer whose data key holds a single Section object.
 */
package response;

import app.ticket.Section;

/**
 * One section of a performance with its tickets.
 */
public class SectionResponse extends ApiResponse {

    /**
     * Null when the key is absent.
     */
    private Section data;

    public Section getData() {
        return data;
    }
}
