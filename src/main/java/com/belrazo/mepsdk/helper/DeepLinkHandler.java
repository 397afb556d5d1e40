/*
 * Recognises meet links in https URIs, whether passed in directly or read from the clipboard, and
 * routes them to a caller-supplied DeepLinkCallback. One shared instance owns a Handler. Clipboard
 * checks are queued on it as tagged messages and hop once more through a second runnable. The
 * clipboard text is then decoded and passed to handleUri, which classifies it with parseUriType
 * and either asks the user in a dialog or calls the callback at once. handleMeetUri joins a
 * session through MEPClient when the client is linked, showing a progress dialog that the join
 * result dismisses.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Helper to manage meet deep links, universal links.
 */
public class DeepLinkHandler {
    private static final String TAG  = "h";

    /**
     * This is the what code of queued clipboard checks; postCheckClipboard looks for it to tell
     * whether a check is already pending.
     */
    private static final int    MSG_CHECK_CLIPBOARD = 0x0100;

    public enum UriType {
        NONE, // not SDK URL.
        JOIN_MEET, // join meet
        VIEW_MEET // view meet
    }

    public static boolean enabled = false;

    /**
     * Built with the no-argument constructor, so it runs its work on the looper of the thread that
     * first calls getInstance. Clipboard checks and the Joining dialog both go through it, and
     * cancelPendingChecks clears it as a whole.
     */
    Handler handler = new Handler();
    /**
     * Raised by every handleUri call, even one that finds no meet link, and lowered only by the
     * background listener registered in the constructor.
     */
    private boolean checking = false;

    /**
     * The constructor runs only from getInstance, so the listener is registered once. Going to the
     * background resets checking, and isChecking then reports false until the next handleUri call.
     */
    private DeepLinkHandler() {
        ForegroundTracker.getInstance().addListener(new ForegroundTracker.Listener() {
            @Override
            public void onBackground() {
                checking = false;
            }

            @Override
            public void onForeground(Activity activity) {
            }
        });
    }

    /**
     * Creates the shared instance on first use; the first caller's thread decides which looper
     * handler uses.
     */
    public static DeepLinkHandler getInstance() {
        if (instance == null) {
            synchronized (DeepLinkHandler.class) {
                if (instance == null)
                    instance = new DeepLinkHandler();
            }
        }
        return instance;
    }

    /**
     * @return true if the input URI is not null and hierarchical.
     */
    public static boolean isHierarchicalUri(Uri uri) {
        return uri != null && uri.isHierarchical();
    }

    /**
     * Parse Uri to check if it's a valid MEP SDK Uri.<br>
     * - See {@link #parseUriType}
     *
     * @param showDialog true if show "join meeting" dialog before opening the deep link.
     * @param listener   {@link DeepLinkCallback}
     * @return true if the Uri is valid MEP SDK Uri. false otherwise.
     */
    public boolean handleUri(Context context, Uri uri, boolean showDialog, DeepLinkCallback listener) {
        if (uri == null) {
            Log.w(TAG, "process(), uri is empty");
            return false;
        }

        // Set before parsing, so a URI that turns out not to be a meet link still marks that a
        // check has happened.
        checking = true;

        UriType type = parseUriType(uri);

        switch (type) {
            case JOIN_MEET:
            case VIEW_MEET:
                String session_key = uri.getQueryParameter("sessioncode");
                String host = uri.getHost();
                // An empty session code falls through to return false without touching the
                // listener.
                if (TextUtils.isEmpty(session_key)) {
                    break;
                }

                // With showDialog the callback fires only if the user taps Join; without it the
                // callback fires now. In both cases the link counts as handled and true is
                // returned, even when the listener is null.
                if (showDialog) {
                    showJoinMeetDialog(context, uri, host, session_key, listener);
                } else {
                    if (listener != null) {
                        listener.onMeetLinkOpened(context, uri, host, session_key);
                    }
                }
                return true;
            case NONE:
            default:
                break;
        }
        return false;
    }


    /**
     * Expects a non-null uri, and returns false with no side effects when sessioncode is empty.
     * When MEPClient is not linked, it hands the given session to onMeetSessionFound and does not
     * join. Otherwise it queues the Joining dialog on handler and starts the join, whose result
     * dismisses that dialog.
     */
    public boolean handleMeetUri(final Context context, final Uri uri, SessionBinder session, final DeepLinkCallback listener) {
        final String host = uri.getHost();
        final String session_key = uri.getQueryParameter("sessioncode");
        if (TextUtils.isEmpty(session_key)) {
            return false;
        }
        if (!MEPClient.isLinked()) {
            if (listener != null) {
                listener.onMeetSessionFound(context, host, session);
            }
        } else {
            // Posted rather than shown directly, so the dialog appears on handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogs.show(context, AppEnvironment.getString(R.string.Joining));
                }
            });
            joinMeet(context, session_key, listener);
        }
        return true;
    }

    /**
     * Join meeting.
     */
    private void joinMeet(final Context context, String sessionKey, final DeepLinkCallback listener) {
        Log.i(TAG, "joinMeet(), session_key = {}", sessionKey);
        // Both outcomes dismiss the progress dialog first. Only success reaches the listener;
        // failures are shown to the user in an alert instead.
        MEPClient.joinMeet(sessionKey, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                ProgressDialogs.dismiss();
                if (listener != null) {
                    listener.onJoinCompleted();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "joinMeetAnonymously errorCode={}, errorMsg={}", errorCode, errorMsg);
                ProgressDialogs.dismiss();

                // Error code 108 shows the meet-ended text, 4 shows the participant-limit text,
                // and every other code shows the generic check-the-ID text.
                if (errorCode == 108) {
                    // "End of the meet"
                    MXAlertDialog.showAlertWithButton(context, AppEnvironment.getString(R.string.Meet_ended), R.string.OK, null);
                } else if (errorCode != 4) {
                    MXAlertDialog.showAlertWithButton(context, AppEnvironment.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                } else {
                    MXAlertDialog.showAlertWithButton(context, AppEnvironment.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo),
                            R.string.OK, null);
                }
            }
        });
    }

    /**
     * Validate SDK URI.
     *
     * @param uri {@link Uri}
     * @return UriType
     */
    public static UriType parseUriType(Uri uri) {
        // Null and opaque URIs are rejected first, because getQueryParameter throws on an opaque
        // URI.
        if (!isHierarchicalUri(uri)) {
            return UriType.NONE;
        }

        String scheme = uri.getScheme();
        String action = uri.getQueryParameter("action");
        // Only the https scheme counts, the action match ignores case, and sessioncode must be
        // non-empty. Action JOIN with sessioncode abc gives JOIN_MEET, while the same query on an
        // http URI, or action join with no sessioncode, gives NONE.
        if ("https".equals(scheme)) {
            if ("join".equalsIgnoreCase(action)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
                    return UriType.JOIN_MEET;
                }
            } else if ("view".equalsIgnoreCase(action)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
                    return UriType.VIEW_MEET;
                }
            }
        }
        return UriType.NONE;
    }

    /**
     * Check clipboard with default listener.
     */
    public void checkClipboard(Context context, DeepLinkCallback listener) {
        // force to show join dialog when open SDK link from clipboard.
        postCheckClipboard(context, true/* showDialog */, listener);
    }

    /**
     * At most one check is queued at a time: while a tagged message is pending, a second call is
     * dropped together with its showDialog and callback. Once the message has run and only its
     * ClipboardReader is pending, another call can queue a new check.
     */
    public void postCheckClipboard(Context context, boolean showDialog, DeepLinkCallback callback) {
        Log.d(TAG, "postCheckUriFromClipboard()");
        if (handler.hasMessages(MSG_CHECK_CLIPBOARD)) {
            Log.i(TAG, "CheckClipboard has been posted.");
            return;
        }

        // post message to check clipboard
        Message msg = Message.obtain(handler, new ClipboardCheckTask(this, context, showDialog, callback));
        msg.what = MSG_CHECK_CLIPBOARD;
        handler.sendMessage(msg);
    }

    public void cancelPendingChecks() {
        // A null token removes everything queued on handler, including a Joining dialog posted by
        // handleMeetUri, not just clipboard checks.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the arguments of one clipboard check. Running it only posts a ClipboardReader, so the
     * clipboard is read one more pass of the message queue later.
     */
    static class ClipboardCheckTask implements Runnable {
        final        DeepLinkHandler  outer;
        final Context          context;
        final boolean          showDialog;
        final DeepLinkCallback callback;

        ClipboardCheckTask(DeepLinkHandler outer, Context context, boolean showDialog, DeepLinkCallback callback) {
            this.outer = outer;
            this.context = context;
            this.showDialog = showDialog;
            this.callback = callback;
        }

        @Override
        public void run() {
            outer.handler.post(new ClipboardReader(this));
        }

        static class ClipboardReader implements Runnable {
            final ClipboardCheckTask task;

            ClipboardReader(ClipboardCheckTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                String text = ClipboardHelper.getInstance(task.context).getText();
                Log.v(TAG, "clipboard text={}", text);
                // Empty or missing clipboard text ends the check without calling handleUri.
                if (!TextUtils.isEmpty(text)) {
                    Uri uri = Uri.parse(text);
                    // Decodes percent escapes and parses again, so text whose separators were
                    // escaped, such as %3F for a question mark, becomes a URI whose query
                    // parameters can be read.
                    uri = Uri.parse(Uri.decode(uri.toString()));
                    Log.d(TAG, "Uri from clipboard: {}", uri);
                    // The clipboard is cleared only when handleUri accepts the link, so the next
                    // check does not pick up the same link while unrelated text is left in place.
                    if (task.outer.handleUri(task.context, uri, task.showDialog, task.callback)) {
                        ClipboardHelper.getInstance(task.context).clear();
                    }
                }
            }
        }
    }

    /**
     * Shows a Join/Dismiss prompt. Only Join calls onMeetLinkOpened; Dismiss just closes the
     * dialog with no callback.
     */
    public static void showJoinMeetDialog(Context context, final Uri uri, final String host,
                                          final String sessionKey, final DeepLinkCallback callback) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(com.belrazo.mepsdk.R.string.Meeting_Link_Detected);
        builder.setMessage(com.belrazo.mepsdk.R.string.Do_you_want_to_use_this_link_to_join_the_meeting);
        builder.setPositiveButton(com.belrazo.mepsdk.R.string.Join, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onMeetLinkOpened(context, uri, host, sessionKey);
                }
            }
        });
        builder.setNegativeButton(com.belrazo.mepsdk.R.string.Dismiss, null);
        builder.show();
    }

    /**
     * True from a handleUri call until the app next goes to the background.
     */
    public boolean isChecking() { return checking; }

    private static DeepLinkHandler instance;

    /**
     * Reports outcomes: onMeetLinkOpened when a link is accepted, onMeetSessionFound when
     * handleMeetUri runs without a linked client, and onJoinCompleted after a successful join.
     * Join failures are not reported here.
     */
    public interface DeepLinkCallback {
        void onJoinCompleted();

        void onMeetLinkOpened(Context context, Uri uri, String host, String session_key);

        void onMeetSessionFound(Context context, String host, SessionBinder session);
    }

}
