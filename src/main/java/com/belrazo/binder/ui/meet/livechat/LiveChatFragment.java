/*
 * Shows the meet's chat as one text line per message and sends new lines through the meet engine.
 * The line list is rebuilt from MeetEngine's whole chat when the view is created and again on
 * every CHAT_MESSAGE event. The fragment listens for events only from the end of onCreateView
 * until onDestroyView. Closing the panel is passed to the hosting screen through Listener.
 */
package com.belrazo.binder.ui.meet.livechat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.EntityStore;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.engine.MeetEngine;

import org.greenrobot.eventbus.Subscribe;

/**
 * The live meet's chat panel: the lines of the meet's chat, and a field to send one.
 */
public class LiveChatFragment extends Fragment {

    /** The screen hosting the chat panel. */
    public interface Listener {
        void hideLiveChat(View view);
    }

    /**
     * Set by the host through setListener; while it is null the close button does nothing.
     */
    private Listener listener;
    private LinearLayout lines;
    private EditText input;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        lines = (LinearLayout) view.findViewById(R.id.livechat_lines);
        input = (EditText) view.findViewById(R.id.et_livechat);
        view.findViewById(R.id.btn_livechat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a line of only spaces counts as empty and is not sent; the field is
                // cleared only after a send.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    MeetEngine.getInstance().sendChat(SdkProvider.getBinderSdk().getUserId(), text);
                    input.setText("");
                }
            }
        });
        view.findViewById(R.id.btn_livechat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.hideLiveChat(v);
                }
            }
        });
        // Must follow the lookup of lines above, since showLines writes into it; the first fill
        // comes from here and later ones from onSessionEvent.
        showLines();
        MeetEvents.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go, so no chat event reaches showLines once the panel's
        // views are destroyed.
        MeetEvents.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSessionEvent(MeetEvents.SubscribeEvent event) {
        // Other session events are ignored; only a chat message redraws the list.
        if (event.getType() == MeetEngine.CHAT_MESSAGE) {
            showLines();
        }
    }

    private void showLines() {
        // The whole list is cleared and rebuilt from the engine's chat each time, so earlier lines
        // are never shown twice.
        lines.removeAllViews();
        for (String[] line : MeetEngine.getInstance().getChat()) {
            // Each entry is a pair: line[0] is the key looked up in EntityStore for a name, and
            // line[1] is the text; with no stored name, line[0] itself is shown.
            String name = EntityStore.getStringProperty(line[0], "", "name");
            TextView text = new TextView(getContext());
            text.setText(getString(R.string.Live_chat_line, TextUtils.isEmpty(name) ? line[0] : name, line[1]));
            lines.addView(text);
        }
    }
}
