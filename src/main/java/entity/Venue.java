/*
 * A place with a name, an address and coordinates, which can be turned into a JSON string and back
 * again so it fits in a plain text value.
 */
package entity;

import com.google.gson.Gson;

/**
 * The place a performance is held. Passed to MapActivity as JSON (toJson / fromJson).
 */
public class Venue {
    private String name;
    private String address;
    private Double latitude;
    private Double longitude;

    /**
     * A null string gives a null Venue; any other text is parsed by a new Gson instance.
     */
    public static Venue fromJson(String json) {
        return json == null ? null : new Gson().fromJson(json, Venue.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The latitude is a boxed Double, so it is null when the JSON lacks the key and must be
     * checked before unboxing. The same holds for getLongitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
