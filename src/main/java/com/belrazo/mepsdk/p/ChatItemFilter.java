package com.belrazo.mepsdk.p;

/**
 * Which chat list items show.
 */
interface ChatItemFilter {
    boolean accept(ChatItem item);
}
