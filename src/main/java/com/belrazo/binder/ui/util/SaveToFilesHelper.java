/*
 * Sends a chat item into the binder's files along one of three paths. An Attachment goes straight
 * to onSaveFiles as a one-item list. A ChatMessage hands its files to the presenter, then adds a
 * FolderPick fragment that has no view, opens the folder picker and reports the chosen folder
 * through onSaveToFolder. Any other item is passed on at once as a folder made from its own id.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.core.picker.folder.SelectFolderFragment;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.chat.ChatPresenter;
import com.belrazo.binder.ui.common.ActivityRouter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Saves a chat's file to the binder's files: a page or file goes in as a file of the binder; a
 * message's files go in the folder the user picks from the binder's folders.
 */
public class SaveToFilesHelper {

    private static final String PICKER_TAG = "save_to_files_picker";

    /** Where the save goes. */
    public interface Callback {
        void onSaveToFolder(String binderId, BinderFolder folder);

        void onSaveFiles(String binderId, java.util.List<Attachment> files, boolean addAsAnnotation);
    }

    public static void saveToFiles(FragmentActivity activity, ChatPresenter presenter, Attachment3 item, Callback callback) {
        // A null item or callback does nothing, so no picker opens and no callback runs.
        if (item == null || callback == null) {
            return;
        }
        // Each branch uses the item's object id as the binder id.
        String binderId = item.getObjectId();
        if (item instanceof Attachment) {
            callback.onSaveFiles(binderId, Collections.singletonList((Attachment) item), false);
        } else if (item instanceof ChatMessage) {
            // The files are kept on the presenter because onSaveToFolder receives only the binder
            // id and the folder, not the files.
            presenter.setResourcesToCopy(new ArrayList<BinderItem2>(((ChatMessage) item).<BinderItem2>getFiles()));
            FolderPick pick = new FolderPick();
            pick.callback = callback;
            Bundle args = new Bundle();
            args.putString("binder_id", binderId);
            pick.setArguments(args);
            // commitNow runs the transaction at once, so FolderPick is attached and starts the
            // picker during this call rather than on a later frame.
            activity.getSupportFragmentManager().beginTransaction().add(pick, PICKER_TAG).commitNow();
        } else {
            // Any other item is saved under a folder built from its own id, with no picker shown.
            BinderFolder folder = new BinderFolder();
            folder.setObjectId(binderId);
            folder.setId(item.getId());
            callback.onSaveToFolder(binderId, folder);
        }
    }

    /**
     * Opens the folder picker and hands the folder picked to the callback; kept across the
     * activity's re-creation (a turn), so its callback is still there for the result.
     */
    public static class FolderPick extends Fragment {
        private Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the callback field, which is not in the arguments, when
            // the activity is re-created.
            setRetainInstance(true);
            // The picker is opened only on first creation, with request code 1, so a restore does
            // not open it a second time.
            if (savedInstanceState == null) {
                ToastUtils.startFragmentForResult(getActivity(), this, 1,
                        ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                        SelectFolderFragment.class.getName(), getArguments(), SelectFolderFragment.SELECT_FOLDER_TAG);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The binder id comes back from the arguments that saveToFiles set.
            String binderId = getArguments().getString("binder_id");
            // A cancelled picker, missing data or a lost callback ends without a callback.
            if (resultCode == Activity.RESULT_OK && data != null && callback != null) {
                BinderFolder folder = new BinderFolder();
                folder.setObjectId(binderId);
                folder.setId(data.getStringExtra("folder_id"));
                callback.onSaveToFolder(binderId, folder);
            }
            // The fragment always removes itself, whether or not a folder was picked, and allowing
            // state loss lets the removal go through after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
