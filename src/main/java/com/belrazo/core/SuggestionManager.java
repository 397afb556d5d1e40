/*
 * Holds onboarding contact suggestions in memory and reports completion.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.service.BaseApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the contacts suggested to a new user during onboarding.
 */
public class SuggestionManager {

    private final List<BaseMember> suggestions = new ArrayList<>();

    public void saveSuggestions(List<BaseMember> contacts, BaseApi.Callback<Void> callback) {
        // Clearing first makes each call replace the earlier list; null contacts leave it empty,
        // and the callback completes at once because nothing is sent.
        suggestions.clear();
        if (contacts != null) {
            suggestions.addAll(contacts);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
