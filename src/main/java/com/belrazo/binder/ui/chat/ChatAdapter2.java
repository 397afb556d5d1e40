/*
 * An abstract list adapter over the feeds of BaseChatAdapter. Each position gets a row built from
 * its ChatMessage, and a recycled row is reused only if it was inflated for the same side (own or
 * other's). When the first loaded message has sequence 1, position 0 becomes a second view type
 * that wraps that row in a beginning header with its own tap targets. Every tap becomes an
 * ItemAction passed to the item listener with the feed, the tapped view and optional data. With a
 * null listener taps do nothing, except a file tap, which goes to the callback.
 */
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
import com.belrazo.binder.model.entity.BinderItem2;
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

import ezvcard.VCard;

/**
 * The rows of the chat: each shows its message's sender, text and time; the user's own messages
 * sit on the right. Taps on a row's parts go to the item listener as item actions.
 */
public abstract class ChatAdapter2 extends BaseChatAdapter {

    /** Hears the actions on the rows. */
    public interface ChatItemListener {
        /**
         * data is the description for BEGINNING_EDIT; every other action from this class passes
         * null.
         */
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
        /**
         * row never fills progressBar or flowItemHolder, so they stay null in the holders this
         * class creates.
         */
        public ProgressBar progressBar;
        /** The row's button: Join a meet, Call a missed caller back, Save a contact card. */
        public TextView actionView;
        public FlowItemHolder flowItemHolder;
    }

    protected final Context context;
    protected final ChatAdapterCallback callback;
    /**
     * Null until setItemListener. Each tap handler checks it at tap time, so it may be set after
     * rows are bound.
     */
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
        // The true beginning is known only when the loaded list starts at sequence 1; if older
        // pages are not loaded, position 0 is an ordinary row. The getCount() check keeps
        // getItem(0) from returning null and being dereferenced.
        return position == 0 && getCount() > 0 && ((ChatFeed) getItem(0)).getMessage().getSequence() == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType: 0 for plain rows and 1 for the beginning, so the
        // list recycles them separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isBeginning(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Plain rows may reuse convertView; the beginning is inflated anew each time and ignores
        // it.
        if (!isBeginning(position)) {
            return row(position, convertView, parent);
        }
        // The beginning: the binder's description and what can be done from the start.
        final ChatFeed feed = (ChatFeed) getItem(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_beginning, parent, false);
        // A fresh Binder3 gets the current user id as its object id and the message's object id as
        // its id, and its description is read from it. A null description shows as empty text.
        Binder3 binder = new Binder3();
        binder.setObjectId(callback == null ? null : callback.getCurrentUserId());
        binder.setId(feed.getMessage().getObjectId());
        final String description = binder.getStringProperty("description");
        ((TextView) view.findViewById(R.id.chat_beginning_description)).setText(description);
        onTap(view.findViewById(R.id.chat_beginning_add_members), ItemAction.BEGINNING_ADD_MEMBERS, feed, null);
        onTap(view.findViewById(R.id.chat_beginning_email), ItemAction.BEGINNING_EMAIL_TO_BINDER, feed, null);
        // Only the edit tap carries data: the description read above.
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
        // Buttons left from an earlier bind of a recycled row are removed first, so they never
        // pile up.
        container.removeAllViews();
        String json = feed.getMessage().getStringProperty("buttons");
        // A missing property gives no buttons. Otherwise the string must parse as a JSON array, or
        // Gson throws.
        JsonArray buttons = json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : buttons) {
            // Each element must be a JSON object, or getAsJsonObject throws.
            JsonObject spec = e.getAsJsonObject();
            Button button = new Button(context);
            button.setText(text(spec, "title"));
            // Tags 1 to 3 hold the spec's source, id and prefix, and tag 4 holds the message id;
            // all ride on the tapped view passed with MXBUTTON.
            button.setTag(R.id.tag_key_1, text(spec, "source"));
            button.setTag(R.id.tag_key_2, text(spec, "id"));
            button.setTag(R.id.tag_key_3, text(spec, "prefix"));
            button.setTag(R.id.tag_key_4, feed.getMessage().getId());
            onTap(button, ItemAction.MXBUTTON, feed, null);
            container.addView(button);
        }
        // The container is hidden when there are no buttons, for example when the property is
        // missing or is "[]".
        container.setVisibility(buttons.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private static String text(JsonObject o, String key) {
        // A missing key or a JSON null gives null instead of throwing. For example, {"title":
        // null} gives null, and a number 5 gives "5".
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private View row(int position, View convertView, ViewGroup parent) {
        final ChatFeed feed = (ChatFeed) getItem(position);
        ChatMessage message = feed.getMessage();
        // own is false when there is no callback, so all such rows use the other-side layout.
        boolean own = callback != null && message.isSentBy(callback.getCurrentUserId());
        View view = convertView;
        ChatItemHolder holder = view == null ? null : (ChatItemHolder) view.getTag();
        // A recycled view is rebuilt if it has no holder or was inflated for the other side. Tag 1
        // records the side, so an own message is never bound into the other layout.
        if (holder == null || (Boolean) view.getTag(R.id.tag_key_1) != own) {
            view = LayoutInflater.from(context).inflate(own ? R.layout.item_chat_message_own : R.layout.item_chat_message,
                    parent, false);
            holder = new ChatItemHolder();
            holder.senderView = view.findViewById(R.id.chat_sender);
            holder.textView = view.findViewById(R.id.chat_text);
            holder.timeView = view.findViewById(R.id.chat_time);
            holder.imageView = view.findViewById(R.id.chat_avatar);
            holder.actionView = view.findViewById(R.id.chat_action);
            view.setTag(holder);
            view.setTag(R.id.tag_key_1, own);
            view.setTag(R.id.tag_key_2, holder);
        }
        BinderMember sender = message.getSender();
        // A message with no sender shows an empty name.
        holder.senderView.setText(sender == null ? "" : NameUtils.getDisplayName(sender));
        holder.textView.setText(message.getText());
        // Only the time of day is shown, in the device's format; a message created at 14:05 shows
        // as 2:05 PM or as 14:05, depending on the 24-hour setting.
        holder.timeView.setText(DateUtils.formatDateTime(context, message.getCreatedTime(),
                DateUtils.FORMAT_SHOW_TIME));
        // chat_buttons is looked up on each bind and not kept in the holder; both row layouts must
        // contain it, or the cast result is null and the bind fails.
        bindButtons((ViewGroup) view.findViewById(R.id.chat_buttons), feed);
        // Listeners are set again on every bind, so a recycled row acts on its new feed and not on
        // the one it showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(ItemAction.AVATAR, feed, v, null);
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(ItemAction.AVATAR_LONG, feed, v, null);
                }
                // The long press is always consumed, even with no listener, so it never also fires
                // a click.
                return true;
            }
        });
        // A row that holds something opens it on a tap of its text (a file through the presenter);
        // held, it asks for the menu.
        final ItemAction open = openAction(message);
        // A row holds something if its message opens something or has files. A plain text row gets
        // no tap or long-press handling.
        final boolean holds = open != null || message.hasFiles();
        holder.textView.setOnClickListener(!holds ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no open action the message only has files: the first file is opened through
                // the callback with "open", without asking the item listener, so callback must not
                // be null here.
                if (open == null) {
                    callback.openItem(feed.getMessage().<BinderItem2>getFiles().get(0), "open");
                } else if (itemListener != null) {
                    itemListener.handleItemAction(open, feed, v, null);
                }
            }
        });
        holder.textView.setOnLongClickListener(!holds ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(ItemAction.CONTAINER_LONG, feed, v, null);
                }
                return true;
            }
        });
        // Clearing a listener with null does not make a view non-clickable, so a recycled text
        // view could keep swallowing taps; clickability is set from holds each time.
        holder.textView.setClickable(holds);
        holder.textView.setLongClickable(holds);
        bindAction(holder.actionView, feed);
        return view;
    }

    /**
     * Shows the row's button for an upload in progress (Cancel), a meet (Join), a missed call
     * (Call) or a contact card (Save).
     */
    private void bindAction(TextView button, final ChatFeed feed) {
        ChatMessage message = feed.getMessage();
        final ItemAction action;
        // The checks run in this order and the first match wins. An uploading message shows Cancel
        // even if it is also a meet; a missed call comes before a meet, and a meet before a
        // contact.
        if (message.isUploading()) {
            action = ItemAction.CANCEL_UPLOADING;
            button.setText(R.string.Cancel);
        } else if (message.getBooleanProperty("is_missed_call")) {
            action = ItemAction.INITIATE_AUDIO_CALL;
            button.setText(R.string.Call);
        } else if (message.getMeet() != null) {
            action = ItemAction.JOIN_MEET;
            button.setText(R.string.Join);
        } else if (message.getContact() != null) {
            action = ItemAction.SAVE_CONTACT;
            button.setText(R.string.Save);
            // The contact card is attached to the button under tag 2, since the action itself
            // passes null data.
            button.setTag(R.id.tag_key_2, vCard(message.getContact()));
        } else {
            action = null;
        }
        // Rows with none of these hide the button and drop its click listener, so a recycled
        // button never fires an old action.
        button.setVisibility(action == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(action == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.handleItemAction(action, feed, v, null);
                }
            }
        });
    }

    /** The card of a contact a chat shares: its name, e-mail and phone. */
    private static VCard vCard(BinderItem2 contact) {
        VCard card = new VCard();
        // Only name, e-mail and phone are copied. E-mail and phone are added only when present,
        // while the name is set as read.
        card.setFormattedName(contact.getStringProperty("name"));
        if (contact.getStringProperty("email") != null) {
            card.addEmail(contact.getStringProperty("email"));
        }
        if (contact.getStringProperty("phone_number") != null) {
            card.addTelephoneNumber(contact.getStringProperty("phone_number"));
        }
        return card;
    }

    /** What a tap on the message opens: its to-do, page, signature, contact or media; null for a text. */
    private static ItemAction openAction(ChatMessage message) {
        // The first match wins, in this order: to-do, document, signature file, contact, feed type
        // 200, recording. For example, a message with both a document and a contact opens as PAGE.
        if (message.getTodo() != null) {
            return ItemAction.FLOW;
        }
        if (message.getDocument() != null) {
            return ItemAction.PAGE;
        }
        if (message.getSignatureFile() != null) {
            return ItemAction.SIGN;
        }
        if (message.getContact() != null) {
            return ItemAction.SHOW_CONTACT_DETAILS;
        }
        if (message.getFeedType() == 200) {
            return ItemAction.AUDIO;
        }
        // No match gives null, which row treats as plain text unless the message has files.
        return message.getRecordingUri() != null ? ItemAction.PLAY_MEET_RECORDING : null;
    }
}
