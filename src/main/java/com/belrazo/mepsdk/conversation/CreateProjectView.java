/*
 * Contract that exposes the project topic and reports whether one is entered.
 */
package com.belrazo.mepsdk.conversation;

public interface CreateProjectView {
    String getTopic();

    void setListener(CreateProjectListener listener);

    public interface CreateProjectListener {
        void onTopicChanged(boolean hasTopic);
    }
}
