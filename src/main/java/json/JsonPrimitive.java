/*
 * Immutable JSON scalar holding a Boolean, Number or String, with null rejected by each
 * constructor. The getAs methods convert between these kinds: numbers and booleans render as
 * strings, and strings parse into numbers or booleans on demand. equals and hashCode compare
 * numbers by value rather than boxed type, integral types as long and others as double.
 */
package json;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class JsonPrimitive
        extends JsonElement {
    private final Object value;

    public JsonPrimitive(Boolean value) {
        this.value = $Gson$Preconditions.checkNotNull(value);
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count; Float, Double and any other Number,
     * LazilyParsedNumber included, do not.
     */
    private static boolean isIntegral(JsonPrimitive primitive) {
        if (!(primitive.value instanceof Number)) return false;
        Number number = (Number) primitive.value;
        return number instanceof BigInteger ||
                number instanceof Long ||
                number instanceof Integer ||
                number instanceof Short ||
                number instanceof Byte;
    }

    /** Immutable, so the copy is this instance. */
    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    public boolean isString() {
        return this.value instanceof String;
    }

    @Override
    public boolean equals(Object obj) {
        double thisNumber;
        double otherNumber;
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        JsonPrimitive other = (JsonPrimitive) obj;
        if (this.value == null) {
            return other.value == null;
        }
        // Integer 5 and Long 5L are equal here, since both reduce to the long 5.
        if (JsonPrimitive.isIntegral(this) && JsonPrimitive.isIntegral(other)) {
            return this.getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        // Mixed kinds compare as doubles: Integer 1 and Double 1.0 both give 1.0 and match.
        if (this.value instanceof Number && other.value instanceof Number) {
            thisNumber = this.getAsNumber().doubleValue();
            otherNumber = other.getAsNumber().doubleValue();
            // two NaN values count as equal
            return thisNumber == otherNumber || Double.isNaN(thisNumber) && Double.isNaN(otherNumber);
        }
        // A String never matches a Number, so "5" is not equal to 5.
        return this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        long bits;
        if (this.value == null) {
            return 31;
        }
        // Folds the long's high 32 bits into the low ones; for 5L the high half is 0, so the hash
        // is 5.
        if (JsonPrimitive.isIntegral(this)) {
            bits = this.getAsNumber().longValue();
            return (int) (bits ^ bits >>> 32);
        }
        if (this.value instanceof Number) {
            bits = Double.doubleToLongBits(this.getAsNumber().doubleValue());
            return (int) (bits ^ bits >>> 32);
        }
        return this.value.hashCode();
    }

    public boolean getAsBoolean() {
        if (this.isBoolean()) {
            return ((Boolean) this.value);
        }
        // Non-boolean values go through their string form, so only a case-insensitive "true" gives
        // true; the number 1 becomes "1" and so false.
        return Boolean.parseBoolean(this.getAsString());
    }

    public double getAsDouble() {
        if (this.isNumber()) {
            return this.getAsNumber().doubleValue();
        }
        return Double.parseDouble(this.getAsString());
    }

    public int getAsInt() {
        if (this.isNumber()) {
            return this.getAsNumber().intValue();
        }
        // A string value is parsed, so "12" gives 12 while "1.5" or a Boolean's "true" throws
        // NumberFormatException.
        return Integer.parseInt(this.getAsString());
    }

    public long getAsLong() {
        if (this.isNumber()) {
            return this.getAsNumber().longValue();
        }
        return Long.parseLong(this.getAsString());
    }

    public Number getAsNumber() {
        // A string is wrapped in LazilyParsedNumber, which parses only when a value is asked for;
        // a Boolean fails the cast.
        return this.value instanceof String ? new LazilyParsedNumber((String) this.value) : (Number) this.value;
    }

    public String getAsString() {
        if (this.isNumber()) {
            return this.getAsNumber().toString();
        }
        if (this.isBoolean()) {
            return ((Boolean) this.value).toString();
        }
        return (String) this.value;
    }

    /** The value's JSON text, through Gson's own primitive of the same value. */
    @Override
    public String toString() {
        return (this.isBoolean() ? new com.google.gson.JsonPrimitive((Boolean) this.value)
                : this.isNumber() ? new com.google.gson.JsonPrimitive((Number) this.value)
                : new com.google.gson.JsonPrimitive((String) this.value)).toString();
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public JsonPrimitive(Number value) {
        this.value = $Gson$Preconditions.checkNotNull(value);
    }

    public JsonPrimitive(String value) {
        this.value = $Gson$Preconditions.checkNotNull(value);
    }
}
