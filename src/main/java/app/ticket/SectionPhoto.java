/*
 * Response data for a section photo; only its url has a getter.
 */
package app.ticket;

import response.ApiResponse;

public class SectionPhoto extends ApiResponse {
    private long id;
    private long sectionId;
    private String url;

    public String getUrl() {
        return this.url;
    }
}
