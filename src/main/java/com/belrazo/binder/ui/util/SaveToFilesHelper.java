package com.belrazo.binder.ui.util;

import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.chat.ChatPresenter;

import java.util.Collections;

/**
 * Saves a chat's file to the binder's files: a page or file goes in as a file of the binder; a
 * folder is saved as the folder.
 */
public class SaveToFilesHelper {

    /** Where the save goes. */
    public interface Callback {
        void onSaveToFolder(String binderId, BinderFolder folder);

        void onSaveFiles(String binderId, java.util.List<Attachment> files, boolean addAsAnnotation);
    }

    public static void saveToFiles(FragmentActivity activity, ChatPresenter presenter, Attachment3 item, Callback callback) {
        if (item == null || callback == null) {
            return;
        }
        String binderId = item.getObjectId();
        if (item instanceof Attachment) {
            callback.onSaveFiles(binderId, Collections.singletonList((Attachment) item), false);
        } else {
            BinderFolder folder = new BinderFolder();
            folder.setObjectId(binderId);
            folder.setId(item.getId());
            callback.onSaveToFolder(binderId, folder);
        }
    }
}
