/*
 * Holds a list of SectionAccess entries and looks them up by section id. An entry matches when its
 * section id collection contains the id, and the first match in list order supplies the password.
 */
package app.util;

import java.util.ArrayList;

import app.ticket.SectionAccess;

public class AnalyticsTracker extends ArrayList<SectionAccess> {

    private static boolean isMatchingId(long id, SectionAccess section) {
        return section.getSectionIds().contains(id);
    }

    /**
     * Returns null when no entry contains the id.
     */
    public String findPasswordById(long id) {
        return stream()
                .filter(section -> isMatchingId(id, section))
                .map(SectionAccess::getPassword)
                .findFirst().orElse(null);
    }

    private static boolean hasMatchingId(long id, SectionAccess section) {
        return section.getSectionIds().contains(id);
    }

    /**
     * Matches with the same rule as findPasswordById.
     */
    public boolean containsId(long id) {
        return this.stream().anyMatch(section -> hasMatchingId(id, section));
    }
}
