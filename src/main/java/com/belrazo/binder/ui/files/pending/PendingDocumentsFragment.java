package com.belrazo.binder.ui.files.pending;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.TextListFragment;
import com.belrazo.binder.ui.vo.BinderVoMapper;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a chat's binder (argument "UserBinderVO") that wait for a signature.
 */
public class PendingDocumentsFragment extends TextListFragment {

    @Override
    protected List<String> loadItems(Bundle args) {
        List<String> names = new ArrayList<>();
        BinderVoMapper vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        if (vo == null) {
            return names;
        }
        BinderObject binder = vo.getBinder().getBinderObject();
        List<String> ids = binder.getListProperty("signature_files");
        if (ids != null) {
            for (String fileId : ids) {
                SignatureFile file = new SignatureFile();
                file.setObjectId(vo.getBinder().getBinderId());
                file.setId(fileId);
                if (!file.isSigned() && !file.isDeleted()) {
                    names.add(nameOf(file));
                }
            }
        }
        return names;
    }
}
