package com.belrazo.binder.ui.files.pending;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.TextListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a chat's binder (argument "UserBinderVO") that wait for a signature.
 */
public class PendingDocumentsFragment extends TextListFragment {

    @Override
    protected List<String> loadItems(Bundle args) {
        List<String> names = new ArrayList<>();
        Binder3 chat = chatBinder(args);
        List<String> ids = chat == null ? null : chat.getBinderObject().getListProperty("signature_files");
        if (ids != null) {
            for (String fileId : ids) {
                SignatureFile file = new SignatureFile();
                file.setObjectId(chat.getBinderId());
                file.setId(fileId);
                if (!file.isSigned() && !file.isDeleted()) {
                    names.add(nameOf(file));
                }
            }
        }
        return names;
    }
}
