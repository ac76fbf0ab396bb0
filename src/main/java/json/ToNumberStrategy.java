/*
 * Strategy for reading the reader's next JSON value as a Number.
 */
package json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public interface ToNumberStrategy {
    Number read(JsonReader jsonReader) throws IOException;
}
