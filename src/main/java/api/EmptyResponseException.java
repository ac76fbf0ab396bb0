/*
 * An IOException subtype that carries only a message, so callers catching IOException also catch
 * it.
 */
package api;

import java.io.IOException;

/**
 * Thrown by ApiClient when a 200 answer has no body to read.
 */
public class EmptyResponseException extends IOException {

    public EmptyResponseException(String message) {
        super(message);
    }
}
