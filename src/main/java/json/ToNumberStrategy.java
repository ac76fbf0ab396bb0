package json;

import jsonstream.JsonReader;

/**
 * Decides which Number a JSON value taken from the reader becomes.
 */
public interface ToNumberStrategy {
    Number read(JsonReader jsonReader);
}
