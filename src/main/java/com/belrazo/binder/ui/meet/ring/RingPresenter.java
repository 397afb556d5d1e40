package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.data.service.RingCallInteractor;
import com.belrazo.binder.data.service.RingCallInteractorImpl;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Drives one ring call. It listens to the call session for roster and end events. It also watches
 * the binder list, so the ring closes if its binder is deleted.
 */
public class RingPresenter implements RingView, RingCallInteractor.Listener, BinderListInteractor.Listener {

    static final String TAG = "b";

    private Binder3 binder;
    private RingCallInteractor mediaSession;
    private BinderListInteractor binderWatcher;

    /**
     * Bound to the creating thread's Looper, so the presenter must be built on a thread that has
     * one.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask = null;

    /**
     * Null while detached. Every callback tests it, because replies can arrive after detachView.
     */
    RingCallView view;

    BinderControllerImpl userSubscriber;
    @Override
    public void onMeetEnded() {
        Log.i(TAG, "onMeetEnded()");
        if (view != null) {
            view.showMeetEnded();
        }
    }

    @Override
    public void onCallExpired() {
        if (view != null) {
            view.dismiss();
        }
    }

    @Override
    public void onUserRosterEnter(RoomUser user) {
        Log.i(TAG, "onUserRosterEnter()");
        if (view != null) {
            view.showUserEntered();
        }
    }

    @Override
    public void onUserRosterLeft(RoomUser user) {
        Log.i(TAG, "onUserRosterLeft()");
    }

    @Override
    public void onUserNotJoin() {
        Log.i(TAG, "onUserNotJoin()");
    }

    @Override
    public void dismiss() {
        // The ring's meet is declined on the server. The view closes either way, and a decline
        // failure is only logged.
        if (binder != null) {
            new BinderListInteractorImpl().declineBinder(binder, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "declineBinder: completed");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "declineBinder: errorCode={}, message={}", errorCode, message);
                }
            });
        }

        if (view != null) {
            view.dismiss();
        }
    }

    public void joinMeet(){
        // Join progress is ignored and a failure is only logged, so the view stays unchanged when
        // joining fails.
        MeetManager.getInstance().joinMeet(binder, new MeetManager.JoinMeetCallback() {
            @Override
            public void onJoinProgress(MeetManager.JoinProgress progress) {

            }

            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined: meetId={}", meetId);
                if (view != null) {
                    view.showMeetJoined();
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetJoinFailed: errCode={}, errMsg={}", errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each resource is released and then nulled, so a second cleanup call does nothing.
        if (mediaSession != null) {
            mediaSession.stop();
            mediaSession = null;
        }

        if (binderWatcher != null) {
            binderWatcher.cleanup();
            binderWatcher = null;
        }

        if (handler != null) {
            // The pending 30 000 ms auto-dismiss is cancelled before the handler is dropped, so it
            // cannot fire after cleanup.
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }

        if (userSubscriber != null) {
            userSubscriber.cleanup();
            userSubscriber = null;
        }
    }

    @Override
    public void onBindersAdded(List<Binder3> binders) {
    }

    @Override
    public void onBindersUpdated(List<Binder3> binders) {
    }

    @Override
    public void onBindersDeleted(List<Binder3> binders) {
        // Closes the ring if this meet's binder is among the deleted ones. It stops at the first
        // match. A null list or null items are skipped.
        if (binders != null) {
            for (Binder3 item : binders) {
                Log.i(TAG, "onUserBindersDeleted: binder={}, mMeetBinder={}", item, binder);
                if (view != null && item != null && item.equals(binder)) {
                    view.dismiss();
                    break;
                }
            }
        }
    }

    @Override
    public void init(Binder3 binder) {
        // binder and mediaSession are set together here. checkJoin relies on this and calls
        // mediaSession without a null check, so init must run first.
        this.binder = binder;
        mediaSession = new RingCallInteractorImpl();
        mediaSession.init(binder, this);
        mediaSession.start();

        // The binder-list watch is what delivers onBindersDeleted to this presenter.
        binderWatcher = new BinderListInteractorImpl();
        binderWatcher.init(this);
        binderWatcher.load(false, null);
    }

    @Override
    public void attachView(final RingCallView view) {
        // Every attach posts a new timeout. timeoutTask keeps only the latest one, but detachView
        // clears all of them.
        this.view = view;
        // dismiss the ring call automatically after 30 seconds
        this.handler.postDelayed(timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (RingPresenter.this.view != null) {
                    RingPresenter.this.view.dismiss();
                }
            }
        }, 30000);
    }

    @Override
    public void detachView() {
        view = null;
        // Removes every pending callback on this handler, including the auto-dismiss timeout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void checkJoin(final String itemId) {
        // For room-enabled binders, ringing stops and the item is fetched. An open room goes
        // straight to the room screen; otherwise the room's users decide. Other binders join
        // directly.
        if (binder != null && binder.getBinderObject().isRoomEnabled()) {
            mediaSession.stop();
            ProfileInteractorImpl.getInstance().subscribeMeetRoom(itemId, new BaseApi.Callback<Binder2>() {
                @Override
                public void onCompleted(final Binder2 entity) {
                    // A null entity or a fetch error leaves the view as it is. Only the error is
                    // logged.
                    if (entity != null) {
                        if (entity.isRoomOpen()) {
                            if (view != null) {
                                view.showMeetRoom(entity);
                            }
                        } else {
                            subscribeRoomUsers(entity, itemId);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }else{
           joinMeet();
        }
    }

    /**
     * An occupied room joins the meet. An empty one first creates a room user and then shows it.
     * The controller is kept in userSubscriber so cleanup can release it.
     */
    private void subscribeRoomUsers(final Binder2 entity, final String itemId){
        if (userSubscriber != null) {
            userSubscriber.cleanup();
        }
        userSubscriber = new BinderControllerImpl(entity);
        userSubscriber.subscribeRoomUsers(new BaseApi.Callback<List<RoomUser>>() {
            @Override
            public void onCompleted(List<RoomUser> roomUsers) {
                // A null list counts as an empty room.
                if(roomUsers != null && roomUsers.size() > 0){
                    joinMeet();
                }else{
                    userSubscriber.createRoomUser((String) null, new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if(view != null) {
                                view.showRoomUser(entity, itemId);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
            }
        });

    }
}
