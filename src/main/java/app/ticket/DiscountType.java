/*
 * Discount kinds, each paired with the type string that Discount.getType compares against.
 */
package app.ticket;

public enum DiscountType {
    PERCENTAGE("percentage"),
    PRICE("price");

    private final String value;

    DiscountType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
