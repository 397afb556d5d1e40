// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * Answer of a meet call: completion with a result, or a MeetError.
 */
public interface MeetCallback<T> {
    void onCompleted(T result);

    void onFailed(MeetError error);
}
