/*
 * Removes a favourite; its id goes into the path.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import result.FavouritesResponse;

/**
 * Removes a favourite of the signed-in user.
 */
public class FavouritesReq extends ApiRequest<FavouritesResponse> {

    public FavouritesReq(long id) {
        // For example, id 7 gives the path user/favourites/7/remove.
        super("POST", "user/favourites/" + id + "/remove", FavouritesResponse.class);
    }
}
