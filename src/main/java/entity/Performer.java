/*
 * A named API object that also carries a photo address, filled from JSON.
 */
package entity;

/**
 * A performer of an event, and one of the user's favourites (the account screen lists them with
 * their photo).
 */
public class Performer extends NamedEntity {
    private String photoUrl;

    /**
     * Null when the answer has no photoUrl key.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }
}
