/*
 * Unlocks a password-locked section. The performance id goes into the path, while the section id
 * and the password go into the body.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.SectionSelection;
import request.ApiRequest;

/**
 * Unlocks a password-locked section of a performance; the answer names the sections the password
 * opens.
 */
public class SectionUnlockReq extends ApiRequest<SectionSelection> {

    private long sectionId;
    private String password;

    public SectionUnlockReq(long performanceId, long sectionId, String password) {
        // For example, performance 5 gives performances/5/unlock; sectionId and password become
        // the body keys.
        super("POST", "performances/" + performanceId + "/unlock", SectionSelection.class);
        this.sectionId = sectionId;
        this.password = password;
    }
}
