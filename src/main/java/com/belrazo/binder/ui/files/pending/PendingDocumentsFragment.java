/*
 * Lists by name the signature files of the binder given in the arguments that are still unsigned
 * and not deleted. loadItems resolves the binder from the bundle, and pendingFiles reads its file
 * ids and keeps the open ones.
 */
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
        // Without a binder in the arguments the list is empty.
        if (chat != null) {
            for (SignatureFile file : pendingFiles(chat)) {
                names.add(nameOf(file));
            }
        }
        return names;
    }

    /** The binder's signature files that are neither signed nor deleted. */
    public static List<SignatureFile> pendingFiles(Binder3 chat) {
        List<SignatureFile> files = new ArrayList<>();
        // A binder without a "signature_files" list yields an empty result.
        List<String> ids = chat.getBinderObject().getListProperty("signature_files");
        if (ids != null) {
            for (String fileId : ids) {
                SignatureFile file = new SignatureFile();
                // Each id becomes a SignatureFile reference under the chat's binder id, and its
                // signed and deleted state is read through that reference.
                file.setObjectId(chat.getBinderId());
                file.setId(fileId);
                if (!file.isSigned() && !file.isDeleted()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
