/*
 * Converts objects to JSON and back through a single shared Gson instance, for both whole strings
 * and character streams.
 */
package json;

import java.io.Reader;
import java.io.Writer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Maps the API's JSON to and from the model classes with Gson. Null fields are left out.
 */
public class JsonMapper {

    /**
     * Built once with default settings and reused by every call; a Gson instance is thread-safe,
     * so the mapper can be shared.
     */
    private static final Gson GSON = new GsonBuilder().create();

    public void toJson(Object value, Writer writer) {
        GSON.toJson(value, writer);
    }

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(Reader reader, Class<T> type) {
        return GSON.fromJson(reader, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
