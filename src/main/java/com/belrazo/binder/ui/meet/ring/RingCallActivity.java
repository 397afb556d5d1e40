/*
 * Shows an incoming meet ringing and lets the user join or decline. The meet is built from the
 * intent's object and item ids, and a RingPresenter is bound to it. The presenter then calls back
 * the RingCallView methods below, which update the status line or close the screen. Join hands the
 * meet key to the presenter. The screen closes on decline, on a joined meet (after starting the
 * meet screen) and on a meet that ended.
 */
package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.common.framework.R;

/**
 * The ring screen of an incoming meet: the meet's name, Join and Decline. It is the RingCallView
 * of a RingPresenter bound to the ringing binder.
 */
public class RingCallActivity extends Activity implements RingCallView {

    /**
     * Intent extras the caller sets: the ringing binder's object id, its item id, and a
     * RingCallManager.RingType name.
     */
    public static final String EXTRA_OBJECT_ID = "ring_object_id";
    public static final String EXTRA_ITEM_ID = "ring_item_id";
    public static final String EXTRA_RING_TYPE = "ring_type";

    private RingView presenter;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_call);

        final Binder3 meet = new Binder3();
        meet.setObjectId(getIntent().getStringExtra(EXTRA_OBJECT_ID));
        meet.setId(getIntent().getStringExtra(EXTRA_ITEM_ID));

        TextView titleView = (TextView) findViewById(R.id.ring_title);
        // A meet with no name property gets the generic incoming-meet title.
        String name = meet.getStringProperty("name");
        titleView.setText(name != null ? name : getString(R.string.Incoming_meet));
        statusView = (TextView) findViewById(R.id.ring_status);
        // Only the UC ring type reads as a call; any other value, or a missing extra, reads as a
        // meet.
        statusView.setText(RingCallManager.RingType.UC.name().equals(getIntent().getStringExtra(EXTRA_RING_TYPE))
                ? R.string.Incoming_call : R.string.Incoming_meet);

        // The presenter is initialised with the meet before the view is attached; onDestroy
        // detaches the view first and then cleans the presenter up.
        presenter = new RingPresenter();
        presenter.init(meet);
        presenter.attachView(this);

        ((Button) findViewById(R.id.btn_join)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkJoin(meet.getMeetKey());
            }
        });
        ((Button) findViewById(R.id.btn_decline)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void showUserEntered() {
        statusView.setText(R.string.Someone_joined_the_meet);
    }

    @Override
    public void showMeetRoom(Binder2 entity) {
        statusView.setText(R.string.Meet_room_is_open);
    }

    @Override
    public void showRoomUser(Binder2 binder2, String itemId) {
        statusView.setText(R.string.Waiting_in_the_meet_room);
    }

    @Override
    public void showMeetJoined() {
        // Opens the meet screen with no arguments, so no panel_id is passed, unlike the floating
        // window's tap.
        MeetLauncher.launch(this, null);
        finish();
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void showMeetEnded() {
        statusView.setText(R.string.The_meet_has_ended);
        // The status is set and the screen then closes at once.
        finish();
    }
}
