/*
 * Shows one out-of-office message taken from the arguments and turns a tap on Done into a
 * presenter call. An unchecked box turns out of office off, an empty day count turns it on until
 * it is turned off, and a number of days sets an end time. The presenter from PresencePage is
 * attached last in onCreateView, and that starts a presence fetch that fills current. showLoading
 * and hideProgress disable and re-enable Done while a save runs, and a successful save reaches the
 * listener's onBack through close.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * One out-of-office message (its title and message): out of office on with it, for a number of
 * days from now or until turned off, or off; "Done" saves and goes back.
 */
public class PresenceStatusFragment extends PresencePage {

    public interface PresenceStatusListener {
        void onBack();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    /**
     * One day in milliseconds (86,400,000), used to turn a day count into an end time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private PresenceStatusListener listener;
    private CheckBox outOfOffice;
    private Button done;

    public static PresenceStatusFragment newInstance(PresenceSetting setting) {
        PresenceStatusFragment fragment = new PresenceStatusFragment();
        Bundle args = new Bundle();
        // A null setting leaves the arguments empty, so getString returns null for both keys and
        // the page shows no title or message.
        if (setting != null) {
            args.putString(ARG_TITLE, setting.getTitle());
            args.putString(ARG_MESSAGE, setting.getMessage());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PresenceStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.init(null);
        // Threshold 0 and isDefault false are fixed here; only the title and message travel
        // through the arguments.
        final PresenceSetting setting = new PresenceSetting(0, getArguments().getString(ARG_TITLE),
                getArguments().getString(ARG_MESSAGE), false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        current = new TextView(getContext());
        root.addView(current);
        TextView title = new TextView(getContext());
        title.setText(setting.getTitle());
        root.addView(title);
        TextView message = new TextView(getContext());
        message.setText(setting.getMessage());
        root.addView(message);
        outOfOffice = new CheckBox(getContext());
        outOfOffice.setText(R.string.Out_of_Office);
        outOfOffice.setChecked(true);
        root.addView(outOfOffice);
        final EditText days = new EditText(getContext());
        days.setHint(R.string.Out_of_office_days);
        days.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(days);
        done = new Button(getContext());
        done.setText(R.string.Done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (!outOfOffice.isChecked()) {
                    // A null setting makes addSetting ask for out of office off, with zero start
                    // and end times.
                    presenter.addSetting(0, 0, null);
                } else if (TextUtils.isEmpty(days.getText())) {
                    presenter.onSelect(setting);
                } else {
                    long count;
                    try {
                        count = Long.parseLong(days.getText().toString());
                    } catch (NumberFormatException e) {
                        // Input too long to fit in a long becomes MAX_VALUE, so the range check
                        // below rejects it.
                        count = Long.MAX_VALUE;
                    }
                    // Rejects any count whose end time now + count * DAY would overflow a long;
                    // with now near 1.7e12 ms the limit is about 1.07e11 days. A rejected count
                    // shows an error on the field and sends nothing.
                    if (count > (Long.MAX_VALUE - now) / DAY) {
                        days.setError(getString(R.string.Out_of_office_days));
                        return;
                    }
                    // For a count of 3, the end is now + 259,200,000 ms and the start is now.
                    presenter.addSetting(now + count * DAY, now, setting);
                }
            }
        });
        root.addView(done);
        // Must come after current is created, because attachView calls refresh and its result is
        // written into current.
        presenter.attachView(this);
        return root;
    }

    @Override
    public void showLoading() {
        // Keeps a second save from starting while one is still running.
        done.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        done.setEnabled(true);
    }

    @Override
    void back() {
        if (listener != null) {
            listener.onBack();
        }
    }
}
