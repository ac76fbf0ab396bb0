/*
 * Groups a performance id, a password and a list of section ids, all set once in the constructor.
 * Only the password and the section ids have getters.
 */
package app.ticket;

import java.util.List;

public class SectionAccess {
    private final String password;
    private final List<Long> sectionIds;
    private final long performanceId;

    public SectionAccess(long performanceId, String password, List<Long> sectionIds) {
        this.performanceId = performanceId;
        this.password = password;
        this.sectionIds = sectionIds;
    }

    public String getPassword() {
        return password;
    }

    public List<Long> getSectionIds() {
        return sectionIds;
    }
}
