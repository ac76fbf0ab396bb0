/*
 * Backs the recent search suggestions that SearchResultActivity saves, under the same authority
 * and query mode.
 */
package sk.oblerex.ticket.ui.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public SearchSuggestionProvider() {
		setupSuggestions("sk.ticketmedia.app.android.searchprovider", DATABASE_MODE_QUERIES);
	}
}
