/*
 * Drives the meet scheduling screen. It fills default times for a new meet, loads an existing meet
 * for editing, and creates or updates meets through the meet API, reporting progress, errors and
 * completion to the attached MeetScheduleView. When the target board passes the meet-enabled and
 * schedulable checks, schedule() first syncs the local board. SyncBoardCallback and its nested
 * BinderQueryCallback then fetch the synced binder, post a MEET_SCHEDULED event and call
 * schedule() again; the scheduling flag is still set, so that second call takes the create path.
 * initialize registers with BinderEventBus and cleanup unregisters, so the two calls are paired.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.common.event.BinderUpdateEvent;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi4;
import com.belrazo.binder.service.interactor.BinderApi4Impl;
import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.sync.LocalBoardSync;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.MeetLimits;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeetSchedulePresenter implements SchedulePresenterContract {

    private static final String TAG = "s";

    /**
     * Source of the current user, read by isScheduleAllowed.
     */
    private final BinderController session;
    /**
     * Set to true when a board sync starts and cleared when that scheduling ends or fails. While
     * it is true, schedule() skips the sync path and does not show progress a second time.
     */
    private boolean scheduling;
    /**
     * Performs scheduleMeet, inviteMembers and updateBinder; it is released in cleanup().
     */
    private final BinderApi4 meetScheduler = new BinderApi4Impl();

    /**
     * Package-private so the nested callbacks can reach it through their presenter reference. It
     * is null before attachView and after detachView, so every use checks for null.
     */
    MeetScheduleView view;

    /**
     * Millis whose calendar date the default meet uses. It stays 0 when initialize receives 0.
     */
    private long startTime = 0;
    /**
     * Used only by queryPresence.
     */
    private PresenceManager presenceManager;
    /** The meet being edited (loadMeet); null while a new one is scheduled. */
    private Binder3 meet;
    /**
     * Fetches the meet in loadMeet; it is released in cleanup().
     */
    private final BinderControllerImpl meetLoader = new BinderControllerImpl();

    /**
     * Both collaborators come from process-wide singletons; only the API objects are created per
     * presenter.
     */
    public MeetSchedulePresenter() {
        session = ProfileInteractorImpl.getInstance();
        presenceManager = CoreManager.getInstance().getPresenceManager();
    }

    @Override
    public boolean isScheduleAllowed() {
        // Both conditions must hold: meets are enabled for the current user and the core
        // connection is up.
        return session.getCurrentUser().isMeetEnabled() && CoreManager.getInstance().isConnected();
    }

    @Override
    public void cleanup() {
        // Undoes the register call in initialize; without it the bus keeps delivering events to
        // this presenter.
        meetScheduler.cleanup();
        meetLoader.cleanup();
        BinderEventBus.getInstance().unregister(this);
    }

    @Override
    public void queryPresence(List<ContactInfo> contacts) {
        // A null or empty list returns at once, with no query and no showPresence call.
        if (contacts == null || contacts.size() <= 0)
            return;

        List<BaseMember> members = new ArrayList<>();
        // Only entities that are BaseMember are sent to the query, but showPresence gets the full
        // list. For example, with three contacts where one is email-only, two are queried and
        // three are shown.
        for (ContactInfo contact : contacts) {
            if (contact.getEntity() instanceof BaseMember) {
                members.add((BaseMember) contact.getEntity());
            }
        }
        presenceManager.query(members, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "queryPresenceStatus onCompleted.");
                if (view != null) {
                    view.showPresence(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the view is not told; the presence indicators stay as they were.
                Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(BinderEvent event) {
        // Only events of this type are handled. The data is cast unchecked to List<ContactInfo>,
        // and every other type is ignored.
        if (event.getType() == 105) {
            List<ContactInfo> updatedList = (List<ContactInfo>) event.getData();
            if (view != null) {
                view.updateContacts(updatedList);
            }
        }
    }

    @Override
    public void initialize(Long startTime) {
        // Registration happens before the zero check, so the presenter receives bus events even
        // when no start time is given.
        BinderEventBus.getInstance().register(this);

        if (startTime == 0) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        this.startTime = startTime;
    }

    @Override
    public void attachView(MeetScheduleView view) {
        this.view = view;

        // The default times come from this.startTime, so initialize must run before attachView
        // for the chosen date to apply.
        MeetInfo meetInfo = new MeetInfo();
        fillDefaultTimes(this.startTime, meetInfo);

        // The offline flag reflects the connection state at the moment of attaching.
        meetInfo.setOffline(!CoreManager.getInstance().isConnected());

        if (view != null) {

            String name = ProfileInteractorImpl.getInstance().getCurrentUser().getFirstName();
            // TextUtils.isEmpty also covers null, so a missing first name falls back to the full
            // name.
            if (TextUtils.isEmpty(name)) {
                name = ProfileInteractorImpl.getInstance().getCurrentUser().getName();
            }
            view.showMeetInfo(meetInfo, name);
        }
    }

    @Override
    public void detachView() {
        // Callbacks that arrive after this skip every view update because of their null checks.
        this.view = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////           Schedule meet
    ///////////////////////////////////////////////////////////////////////////////////////

    private void fillDefaultTimes(Long startTime, MeetInfo meetInfo) {
        // The date comes from startTime and the time of day from now, rounded up to the next half
        // hour. For example, 10:10 becomes 10:30, 10:45 becomes 11:00, and 10:30 itself becomes
        // 11:00 because 60 - 30 adds 30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        Calendar now = Calendar.getInstance();
        int startHour = now.get(Calendar.HOUR_OF_DAY);
        int startMin = now.get(Calendar.MINUTE);

        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMin);
        // Seconds and millis are cleared so the rounded start lands exactly on the boundary.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (startMin < 30) {
            // Calendar.add rolls into the next day when needed, so 23:40 becomes 00:00 on the
            // following date.
            calendar.add(Calendar.MINUTE, 30 - startMin);
        } else {
            calendar.add(Calendar.MINUTE, 60 - startMin);
        }

        if (meetInfo != null) {
            meetInfo.setStartTime(calendar.getTime());
        }
        // The end is one hour after the rounded start, for example 10:30 to 11:30.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        if (meetInfo != null) {
            meetInfo.setEndTime(calendar.getTime());
        }
    }

    /**
     * @param binder : binder to sync board to. can be null if not sync to binder
     */
    @Override
    public void schedule(MeetInfo info, List<ContactInfo> contacts, Binder3 binder, List<BinderMember> binderMembers) {
        // binderId stays null unless a binder is given and FeatureFlags.isSchedulable accepts the
        // members and contacts. A null id means the meet is created without a board.
        String binderId = null;
        if (binder != null && FeatureFlags.isSchedulable(binderMembers, contacts)) {
            binderId = binder.getId();
        }
        Log.i(TAG, "schedule: binderId={}", binderId);
        // The sync path needs a non-null binder with meets enabled, a non-empty binderId, and no
        // scheduling already in progress. Every other case falls through to the direct create
        // path.
        if (binder != null && binder.isMeetEnabled() && !TextUtils.isEmpty(binderId) && !scheduling) {
            if (view != null) {
                view.showProgress();
            }
            // The flag is set before the asynchronous sync so that the re-entrant schedule() from
            // BinderQueryCallback skips this branch and goes straight to create.
            scheduling = true;
            // The callback keeps the original arguments so they can be replayed after the sync.
            SyncBoardCallback callback = new SyncBoardCallback(this, binder, info, contacts, binderMembers);
            //sync local board to server
            LocalBoardSync.syncLocalBoard(binder.getId(), callback);
        } else {
            // Check meet limits
            if (info != null) {
                // Limit checks run before the create call. Returning here gives the view no
                // callback; progress shown before a board sync is hidden.
                if (MeetLimits.isMemberLimitReached(true, contacts.size())) {
                    resetScheduling();
                    return;
                }

                // The duration is end minus start in millis; 10:30 to 11:30 gives 3,600,000.
                if (MeetLimits.isDurationInvalid((info.getEndTime().getTime() - info.getStartTime().getTime()))) {
                    resetScheduling();
                    return;
                }

                // After a sync, progress is already showing because scheduling is true, so it is
                // not shown again.
                if (view != null && !scheduling) {
                    view.showProgress();
                }

                // Start and end go to the API as epoch millis. binderId may be null here, which
                // schedules the meet without a board.
                meetScheduler.scheduleMeet(info.getTopic(), info.getStartTime()
                                .getTime(), info.getEndTime().getTime(), info.getTimeZoneId(),
                        binderId, info.getAgenda(), info.isAllowCalendarSync(), info.getPassword(), new BaseApi
                                .Callback<Binder3>() {

                            @Override
                            public void onCompleted(Binder3 binder3) {
                                Log.i(TAG, "schedule onCompleted()");
                                // Invites are sent only when contacts is non-null, but onSaved
                                // runs either way.
                                if (contacts != null) {
                                    List<String> emails = new ArrayList<String>();
                                    List<String> phones = new ArrayList<String>();
                                    List<String> teams = new ArrayList<String>();
                                    for (ContactInfo contactInfo : contacts) {
                                        // Null entries are skipped.
                                        if (contactInfo == null) continue;
                                        // A Member contributes its team id, and a BinderMember
                                        // that is a team contributes its team's id. Anyone else
                                        // goes by phone first and email second, so a contact with
                                        // both is invited by phone only, and one with neither is
                                        // dropped.
                                        if (contactInfo.getEntity() instanceof Member) {
                                            teams.add(((Member) contactInfo.getEntity()).getTeamId());
                                        } else if (contactInfo.getEntity() instanceof BinderMember && ((BinderMember) contactInfo.getEntity()).isTeam()) {
                                            teams.add(((BinderMember) contactInfo.getEntity()).getTeam().getTeamId());
                                        } else {
                                            String email = contactInfo.getEmail();
                                            String phone = contactInfo.getPhone();
                                            if (!TextUtils.isEmpty(phone))
                                                phones.add(phone);
                                            else if (!TextUtils.isEmpty(email))
                                                emails.add(email);
                                        }
                                    }
                                    InviteesVO invitees = new InviteesVO();
                                    invitees.setEmails(emails);
                                    invitees.setPhones(phones);
                                    invitees.setTeamIds(teams);
                                    // The null callback means the screen closes through onSaved
                                    // without waiting for the invite result.
                                    meetScheduler.inviteMembers(binder3, null, invitees, null);

                                }

                                onSaved();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, message);
                                onSaveFailed(errorCode, message);
                            }
                        });
            }
        }
    }

    @Override
    public void loadMeet(String binderId) {
        // The field is replaced on each call, so update() edits the most recently loaded meet.
        // onCompleted reads the fetched values back from this same object.
        meet = new Binder3();
        meet.setObjectId(com.belrazo.binder.sdk.SdkProvider.getSdk().getUserId());
        meet.setId(binderId);
        meetLoader.fetchBinder(meet, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                MeetInfo info = new MeetInfo();
                info.setTopic(meet.getTopic());
                info.setAgenda(meet.getStringProperty("agenda"));
                // The raw times from FeatureFlags are used directly as epoch millis.
                info.setStartTime(new Date(FeatureFlags.getRawStartTime(meet)));
                info.setEndTime(new Date(FeatureFlags.getRawEndTime(meet)));
                info.setTimeZoneId(meet.getStringProperty("timezone"));
                info.setAllowCalendarSync(meet.getBooleanProperty("calendar_sync"));
                info.setOffline(!CoreManager.getInstance().isConnected());
                if (view != null) {
                    // The owner's display name is shown here, unlike attachView, which uses the
                    // current user's name.
                    view.showMeetInfo(info, DisplayNameUtils.getDisplayName(meet.getOwner()));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "loadMeet onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(errorCode, message);
                }
            }
        });
    }

    /** Saves the edited meet (UPDATE_BINDER) under the same limits as a new one; closes when done. */
    @Override
    public void update(MeetInfo info) {
        // If no meet has been loaded or the duration is invalid, it returns silently, without
        // progress or an error.
        if (meet == null || MeetLimits.isDurationInvalid(info.getEndTime().getTime() - info.getStartTime().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        meetScheduler.updateBinder(meet, info.getAgenda(), info.getStartTime().getTime(), info.getEndTime().getTime(),
                info.getTimeZoneId(), info.getTopic(), meet.getBooleanProperty("is_recording_enabled"),
                info.getPassword(), new BaseApi.Callback<Binder3>() {
                    @Override
                    public void onCompleted(Binder3 binder3) {
                        Log.i(TAG, "update onCompleted()");
                        onSaved();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.i(TAG, "update onError(), errorCode={}, message={}", errorCode, message);
                        onSaveFailed(errorCode, message);
                    }
                });
    }

    /** A scheduled or saved meet closes the screen. */
    private void onSaved() {
        // Clearing the flag lets the next schedule() take the sync path again.
        scheduling = false;
        if (view != null) {
            // Completion is reported before progress is hidden and the screen is closed.
            view.onScheduleCompleted();
            view.hideProgress();
            view.onClose();
        }
    }

    /** On error, progress is hidden and the screen stays open. */
    private void onSaveFailed(int errorCode, String message) {
        // Clearing the flag here also allows a retry from the same screen.
        scheduling = false;
        if (view != null) {
            view.showError(errorCode, message);
            view.hideProgress();
        }
    }

    private void resetScheduling() {
        // Progress is hidden only if a sync had started, because only the sync branch shows
        // progress before the limit checks run.
        if (scheduling && view != null) {
            view.hideProgress();
        }
        scheduling = false;
    }

    /**
     * Carries the schedule() arguments across the two asynchronous steps. The raw List fields are
     * passed back unchanged into schedule().
     */
    class SyncBoardCallback implements BaseApi.Callback<String> {
        final MeetSchedulePresenter presenter;
        final Binder3 binder;
        final MeetInfo info;
        final List contacts;
        final List members;

        SyncBoardCallback(MeetSchedulePresenter presenter, Binder3 binder, MeetInfo info, List contacts, List members) {
            this.presenter = presenter;
            this.binder = binder;
            this.info = info;
            this.contacts = contacts;
            this.members = members;
        }

        @Override
        public void onCompleted(String binderId) {
            Log.i(TAG, "syncLocalBoard: response={}", binderId);
            // The id returned by the sync is used to fetch the full Binder3 that the second
            // schedule() call needs.
            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new BinderQueryCallback(this));
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, message);
            // A sync failure clears the flag and hides progress, but no error is shown to the
            // view.
            presenter.scheduling = false;
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }

        class BinderQueryCallback implements BaseApi.Callback<Binder3> {

            final SyncBoardCallback syncCallback;

            BinderQueryCallback(SyncBoardCallback syncCallback) {
                this.syncCallback = syncCallback;
            }

            @Override
            public void onCompleted(Binder3 binder3) {
                Log.i(TAG, "queryBinder: success");
                //send out an event to notify that the local binder/board is synced to server
                BinderUpdateEvent event = new BinderUpdateEvent(BinderUpdateEvent.Type.MEET_SCHEDULED, syncCallback.binder.getId(), binder3);
                // The event goes to the default greenrobot bus, not to BinderEventBus. It carries
                // the id of the binder that was synced together with the fetched binder.
                EventBus.getDefault().post(event);
                // Re-enters schedule() with the fetched binder. Since scheduling is still true,
                // the create path runs, using the fetched binder's id if it is schedulable.
                syncCallback.presenter.schedule(syncCallback.info, syncCallback.contacts, binder3, syncCallback.members);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, message);
                // A failed fetch ends scheduling the same way a failed sync does.
                syncCallback.presenter.scheduling = false;
                if (syncCallback.presenter.view != null) {
                    syncCallback.presenter.view.hideProgress();
                }
            }
        }
    }

}
