package entity;

/**
 * A performer of an event, and one of the user's favourites (the account screen lists them with
 * their photo).
 */
public class Performer {
    private long id;
    private String name;
    private String photoUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
