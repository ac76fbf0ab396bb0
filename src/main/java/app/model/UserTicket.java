/*
 * Holds a ticket id and its performance id as plain fields.
 */
package app.model;

/**
 * A ticket id of the signed-in user, kept with the stored user.
 */
public class UserTicket {

    private long id;

    private long performanceId;
}
