/*
 * Edits one out-of-office message in the presence manager's message list. The constructor finds
 * the stored message that matches the selected presence. saveMessage replaces that message, or
 * appends a new one, and then sends the whole list to updateOooMessages. When the save completes,
 * the callback hides progress and closes the view; on error it only hides progress. The view is
 * held from attachView until detachView or cleanup, and every use checks it for null.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.List;

class OooPresenterImpl implements OooPresenter {

    private static final String TAG = "c";

    private PresenceManager settingsManager;

    private OooView view;

    private final List<PresenceManager.OooMessage> messages;

    /**
     * -1 means the next save creates a new message; otherwise this is the position of the message
     * being edited. It stays -1 for a null or default presence, or when no message matches.
     */
    private int selectedIndex = -1;

    private final Interactor.Callback<Void> saveCallback = new Interactor.Callback<Void>() {
        @Override
        public void onCompleted(Void result) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }

        @Override
        public void onError(int code, String msg) {
            Log.d(TAG, "update customized ooo messages failed, code={}, msg={}", code, msg);
            if (view != null) {
                view.hideProgress();
            }
        }
    };

    OooPresenterImpl(PresenceSetting selectedPresence) {
        settingsManager = CoreManager.getInstance().getPresenceManager();
        // saveMessage changes this list in place and sends it back whole.
        messages = settingsManager.getOooMessages();

        if (selectedPresence == null) {
            return;
        }

        if (selectedPresence.isDefault()) {
            return;
        }

        int index = 0;
        for (PresenceManager.OooMessage m : messages) {
            if (selectedPresence.matches(m)) {
                selectedIndex = index;
                break;
            }
            index++;
        }
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void attachView(OooView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void saveMessage(int threshold, String title, String content) {
        PresenceManager.OooMessage selectedMessage = new PresenceManager.OooMessage(threshold, title, content);
        if (selectedIndex < 0) {
            messages.add(selectedMessage);
            // Pointing at the appended entry makes a second save replace it instead of appending
            // again: with three messages, the new one lands at index 3 and selectedIndex becomes
            // 3.
            selectedIndex = messages.size() - 1;
        } else {
            // Removing and then inserting at the same index keeps the edited message in its place.
            messages.remove(selectedIndex);
            messages.add(selectedIndex, selectedMessage);
        }

        if (view != null) {
            view.showProgress();
        }

        Log.d(TAG, "update customized ooo messages...");
        settingsManager.updateOooMessages(messages, saveCallback);
    }
}
