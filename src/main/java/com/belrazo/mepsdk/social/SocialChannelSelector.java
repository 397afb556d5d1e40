/*
 * Lets a host follow channel selection and progress, then ask the fragment to create the channel.
 */
package com.belrazo.mepsdk.social;

public interface SocialChannelSelector {

    interface SelectionListener {
        void showProgress(boolean show);

        void onChannelSelected(ChannelAdapter.ChannelItem channelItem);
    }

    void setSelectionListener(SelectionListener listener);

    void createChannel();
}
