/*
 * When fired with a context, checks the clipboard for a meet link through `DeepLinkHandler`. A
 * found session opens the anonymous name entry for that binder. An opened meet link goes to
 * `HandleJoinMeetActivity` with the link's uri, domain and meet id.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.sdk.common.EventListener;

public class JoinMeetListener implements EventListener<Context>{

    @Override
    public void onEvent(Context context) {
        DeepLinkHandler.getInstance().checkClipboard(context, new DeepLinkHandler.DeepLinkCallback() {
            @Override
            public void onMeetSessionFound(Context context, String domain, SessionBinder userBinder) {
                AnonymousEnterNameActivity.start(context, domain, userBinder);
            }

            @Override
            public void onJoinCompleted() {

            }

            @Override
            public void onMeetLinkOpened(Context context, Uri deepLinkUri, String domain, String meetId) {
                // The clipboard link's uri, domain and meet id become that screen's intent extras.
                HandleJoinMeetActivity.start(context, deepLinkUri, domain, meetId);
            }
        });
    }
}
