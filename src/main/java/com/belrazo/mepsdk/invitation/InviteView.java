package com.belrazo.mepsdk.invitation;

/** The participant picker as its presenter sees it. */
public interface InviteView {
}
