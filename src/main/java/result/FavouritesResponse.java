/*
 * An answer that carries the id of the removed favourite.
 */
package result;

import response.ApiResponse;

/**
 * The favourite the server removed.
 */
public class FavouritesResponse extends ApiResponse {

    /**
     * Reads 0 when the key is absent.
     */
    private long id;

    public long getId() {
        return id;
    }
}
