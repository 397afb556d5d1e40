package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.Binder2;

/**
 * How many clients wait to join a chat's binder (its pending members), for the header.
 */
public class ChatClientPendingViewModel extends ViewModel {

    /** Where the count comes from: the binder's pending members. */
    public static class Source {
        private final Binder2 binder;

        Source(Binder2 binder) {
            this.binder = binder;
        }

        int count() {
            return binder.getPendingMembers().size();
        }
    }

    public static Source createSource(Binder2 binder) {
        return new Source(binder);
    }

    /** A source for the binder of that id. */
    public static Source createCache(String binderId) {
        Binder2 binder = new Binder2();
        binder.setObjectId(binderId);
        return new Source(binder);
    }

    private final Source source;
    private final MutableLiveData<Integer> pendingCount = new MutableLiveData<>();

    public ChatClientPendingViewModel(Source source) {
        this.source = source;
    }

    public MutableLiveData<Integer> getPendingCount() {
        return pendingCount;
    }

    public void start() {
        refresh();
    }

    public void refresh() {
        pendingCount.setValue(source.count());
    }
}
