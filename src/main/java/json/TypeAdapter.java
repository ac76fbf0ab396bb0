/*
 * Base for converters between a Java type and Gson's streaming JSON reader and writer. Subclasses
 * supply read and write; nullSafe wraps an adapter so JSON null and Java null pass through without
 * reaching it, and toJsonTree runs write against an in-memory tree writer to build a JsonElement.
 */
package json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {
    public abstract void write(JsonWriter jsonWriter, T value) throws IOException;

    public abstract T read(JsonReader jsonReader) throws IOException;


    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {

            public T read(JsonReader reader) throws IOException {
                // Consumes the null token before returning, so the reader moves on to the next
                // value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(reader);
            }

            public void write(JsonWriter writer, T value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                TypeAdapter.this.write(writer, value);
            }
        };
    }

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            this.write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // Rethrown as the unchecked JsonIOException, so toJsonTree declares no IOException.
            throw new JsonIOException(e);
        }
    }
}
