/*
 * Offers recent search queries as suggestions, stored under the constructor's authority in query
 * mode.
 */
package com.dalleren.melronia;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("com.dalleren.melronia.nl.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
