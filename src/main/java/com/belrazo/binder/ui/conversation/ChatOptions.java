package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.ToDo;

/**
 * The screen around a chat that the chat hands some picks to.
 */
public interface ChatOptions {
    void jumpToBinder(Binder3 binder);

    void onPageChanged(Binder4 item);

    void onTodoSelected(ToDo todo, boolean showDetails);
}
