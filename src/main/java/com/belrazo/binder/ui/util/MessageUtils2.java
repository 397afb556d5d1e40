package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.adapter.ChatMessageSender;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Member2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input's mention list and message texts.
 */
public class MessageUtils2 {

    /** Offers the members for mentions. */
    public static void updateMembers(ChatMessageSender sender, List<BinderMember> members) {
        if (sender != null) {
            sender.setMembers(members);
        }
    }

    /** Offers the mention candidates. */
    public static void attachMentionItems(ChatMessageSender sender, List<Member2> items) {
        if (sender != null) {
            sender.setMembers(items == null ? null : new ArrayList<BinderMember>(items));
        }
    }

    /** The members of the list the text mentions. */
    public static List<BinderMember> extractMentions(String text, List<BinderMember> members) {
        return MentionUtils.parseMentions(text, members);
    }

    /** A message's text as its sender wrote it. */
    public static String formatMessage(String text, String senderId) {
        return text == null ? "" : text.trim();
    }
}
