/*
 * Maps each section kind to the lowercase string that Section compares its type field against.
 */
package app.ticket;

public enum SectionType {
    FREE("free"),
    SEATS("seats");

    private final String value;

    private SectionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
