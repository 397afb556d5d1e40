/*
 * Static helpers for SessionBinder meets: deciding whether one has expired or may be used, opening
 * its details screen from a calendar entry, and alerting when a join or start fails.
 */
package com.belrazo.mepsdk.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meetdetails.MeetDetailsFragment;

import org.parceler.Parcels;

public class MeetUtils {
    /**
     * A null binder counts as expired. Otherwise the meet is expired once the current time in
     * milliseconds passes getEndTime, so an end time of 0 always reads as expired.
     */
    public static boolean isMeetExpired(SessionBinder binder) {
        if (binder == null) {
            return true;
        }

        if (binder.getExpiryTime() == 0 && binder.isOpenEnded()) {
            // a zero expiry time on such a meet counts as ended
            return true;
        }

        long endTime = binder.getEndTime();
        return System.currentTimeMillis() > endTime;
    }

    /**
     * All of these must hold: a non-null binder that supports meets, status 1, and a current user
     * who is a client.
     */
    public static boolean isMeetEnabled(SessionBinder binder) {
        return binder != null
                && binder.isMeet() // meet enabled
                && binder.getStatus() == 1 // active
                && ProfileInteractorImpl.getInstance().getCurrentUser().isClient();
    }

    /**
     * Does nothing for a null binder. Otherwise it wraps the binder in a BinderVoMapper under
     * arg_meet_from_calendar and opens MeetDetailsFragment in the fragment host, with request code
     * 133 so the result can be told apart.
     */
    public static void startMeetFromCalendar(Context context, Fragment fragment, SessionBinder binder) {
        if (binder != null) {
            BinderVoMapper mapper = new BinderVoMapper();
            mapper.setBinder(binder);

            Bundle args = new Bundle();
            args.putParcelable("arg_meet_from_calendar", Parcels.wrap(mapper));

            ToastUtils.startFragmentForResult(context, fragment, 133,
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    MeetDetailsFragment.class.getName(), args,
                    MeetDetailsFragment.TAG);
        }
    }

    /**
     * Uses the application context, so the alert is not tied to a particular activity.
     */
    public static void showMeetError(boolean isJoinMeet) {
        String err = AppEnvironment.getString(
                isJoinMeet ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet);
        MXAlertDialog.showAlert(AppEnvironment.getAppContext(), err, null);
    }
}
