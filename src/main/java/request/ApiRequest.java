/*
 * Base of every API request. Gson serializes the request object itself as the JSON body, so the
 * fields of each subclass become body keys. Method, path and response class are read by the caller
 * through the getters and are kept out of the body.
 */
package request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import response.ApiResponse;

/**
 * A request of the shop API. The object itself is the JSON body: the fields of a subclass are the
 * request's own parameters, and {@code include} lists the optional response fields asked for.
 * Path, method and response class are transient, so they stay out of the body.
 */
public abstract class ApiRequest<T extends ApiResponse> {

    /**
     * Gson skips transient fields, which is why these three never appear in the body.
     */
    private final transient String method;
    private final transient String path;
    private final transient Class<T> responseClass;

    /**
     * Stays null until include is first called, so requests that never call it send no include
     * key, because Gson drops null fields.
     */
    private List<String> include;

    protected ApiRequest(String method, String path, Class<T> responseClass) {
        this.method = method;
        this.path = path;
        this.responseClass = responseClass;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    /**
     * Asks the server to fill these optional fields (dotted names reach into nested objects).
     */
    public ApiRequest<T> include(String... fields) {
        // Calling include with no arguments still creates the list, so the body then carries an
        // empty include array.
        if (include == null) {
            include = new ArrayList<>();
        }
        // Appends without removing duplicates. The return type is ApiRequest<T>, so chaining loses
        // the subclass type.
        include.addAll(Arrays.asList(fields));
        return this;
    }
}
