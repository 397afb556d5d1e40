package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.flow.FlowItemHolder;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.common.framework.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The rows of the chat: each shows its message's sender, text and time; the user's own messages
 * sit on the right. Taps on a row's parts go to the item listener as item actions.
 */
public abstract class ChatAdapter2 extends BaseChatAdapter {

    /** Hears the actions on the rows. */
    public interface ChatItemListener {
        void handleItemAction(ItemAction action, ChatFeed feed, View view, Object data);

        void onPlayCompleted(ChatFeed feed);
    }

    /** What a tap on a row's part asks for. */
    public enum ItemAction {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE, TODO,
        TODO_ACTIVITIES, ALL_PINNED_ITEMS, NOTE, CONTAINER_LONG, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER, BEGINNING_EDIT, PLAY_MEET_RECORDING, JOIN_MEET, CANCEL_UPLOADING, MXBUTTON,
        SIGN, FLOW, FLOW_SHOW_KEYBOARD, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE,
        SHOW_CONTACT_DETAILS, SAVE_CONTACT, INITIATE_AUDIO_CALL
    }

    /** CHAT shows every message; NONE shows only the ones that are not plain chat. */
    public enum Mode {
        CHAT, NONE
    }

    /** The views of one row. */
    public static class ChatItemHolder {
        public TextView senderView;
        public TextView textView;
        public TextView timeView;
        public ImageView imageView;
        public ProgressBar progressBar;
        public FlowItemHolder flowItemHolder;
    }

    protected final Context context;
    protected final ChatAdapterCallback callback;
    protected ChatItemListener itemListener;

    protected ChatAdapter2(Context context, ChatAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setItemListener(ChatItemListener listener) {
        itemListener = listener;
    }

    /** The row of the chat's first feed, once loaded, opens with the chat's beginning. */
    private boolean isBeginning(int position) {
        return position == 0 && getCount() > 0 && ((ChatFeed) getItem(0)).getMessage().getSequence() == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isBeginning(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isBeginning(position)) {
            return row(position, convertView, parent);
        }
        // The beginning: the binder's description and what can be done from the start.
        final ChatFeed feed = (ChatFeed) getItem(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_beginning, parent, false);
        Binder3 binder = new Binder3();
        binder.setObjectId(callback == null ? null : callback.getCurrentUserId());
        binder.setId(feed.getMessage().getObjectId());
        final String description = binder.getStringProperty("description");
        ((TextView) view.findViewById(R.id.chat_beginning_description)).setText(description);
        onTap(view.findViewById(R.id.chat_beginning_add_members), ItemAction.BEGINNING_ADD_MEMBERS, feed, null);
        onTap(view.findViewById(R.id.chat_beginning_email), ItemAction.BEGINNING_EMAIL_TO_BINDER, feed, null);
        onTap(view.findViewById(R.id.chat_beginning_edit), ItemAction.BEGINNING_EDIT, feed, description);
        ((ViewGroup) view.findViewById(R.id.chat_beginning_row)).addView(row(position, null, parent));
        return view;
    }

    /** A tap on the view asks the item listener for the action. */
    private void onTap(View view, final ItemAction action, final ChatFeed feed, final Object data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(action, feed, v, data);
                }
            }
        });
    }

    /**
     * A bot message's buttons ("buttons": [{title, source, id, prefix}]): each carries its source,
     * id, prefix and the message's id as tags 1-4.
     */
    private void bindButtons(ViewGroup container, ChatFeed feed) {
        container.removeAllViews();
        String json = feed.getMessage().getStringProperty("buttons");
        JsonArray buttons = json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : buttons) {
            JsonObject spec = e.getAsJsonObject();
            Button button = new Button(context);
            button.setText(text(spec, "title"));
            button.setTag(R.id.tag_key_1, text(spec, "source"));
            button.setTag(R.id.tag_key_2, text(spec, "id"));
            button.setTag(R.id.tag_key_3, text(spec, "prefix"));
            button.setTag(R.id.tag_key_4, feed.getMessage().getId());
            onTap(button, ItemAction.MXBUTTON, feed, null);
            container.addView(button);
        }
        container.setVisibility(buttons.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private View row(int position, View convertView, ViewGroup parent) {
        final ChatFeed feed = (ChatFeed) getItem(position);
        ChatMessage message = feed.getMessage();
        boolean own = callback != null && message.isSentBy(callback.getCurrentUserId());
        View view = convertView;
        ChatItemHolder holder = view == null ? null : (ChatItemHolder) view.getTag();
        if (holder == null || (Boolean) view.getTag(R.id.tag_key_1) != own) {
            view = LayoutInflater.from(context).inflate(own ? R.layout.item_chat_message_own : R.layout.item_chat_message,
                    parent, false);
            holder = new ChatItemHolder();
            holder.senderView = view.findViewById(R.id.chat_sender);
            holder.textView = view.findViewById(R.id.chat_text);
            holder.timeView = view.findViewById(R.id.chat_time);
            holder.imageView = view.findViewById(R.id.chat_avatar);
            view.setTag(holder);
            view.setTag(R.id.tag_key_1, own);
            view.setTag(R.id.tag_key_2, holder);
        }
        BinderMember sender = message.getSender();
        holder.senderView.setText(sender == null ? "" : NameUtils.getDisplayName(sender));
        holder.textView.setText(message.getText());
        holder.timeView.setText(DateUtils.formatDateTime(context, message.getCreatedTime(),
                DateUtils.FORMAT_SHOW_TIME));
        bindButtons((ViewGroup) view.findViewById(R.id.chat_buttons), feed);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(ItemAction.AVATAR, feed, v, null);
                }
            }
        });
        return view;
    }
}
