/*
 * Turns a contact card shared in a chat into text lines for a list. The parcelled file reference
 * in the arguments only locates an item of the local store, and its name, e-mail and phone are
 * then read from there in that order.
 */
package com.belrazo.binder.framework.contact;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.common.TextListFragment;
import com.belrazo.binder.ui.vo.BinderFileVO;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact card a chat shares (argument "BinderFileVO"): its name, e-mail and phone.
 */
public class ContactDetailsFragment extends TextListFragment {

    @Override
    protected List<String> loadItems(Bundle args) {
        List<String> lines = new ArrayList<>();
        // When no card can be unwrapped, the empty list is returned.
        BinderFileVO vo = Parcels.unwrap(args.getParcelable("BinderFileVO"));
        if (vo == null) {
            return lines;
        }
        // Only the object and item ids are taken from the argument, and every field is read from
        // the store.
        BinderItem2 contact = new BinderItem2();
        contact.setObjectId(vo.getObjectId());
        contact.setId(vo.getItemId());
        for (String key : new String[]{"name", "email", "phone_number"}) {
            String value = contact.getStringProperty(key);
            // Absent fields are skipped, so a card with only an e-mail gives a one-line list.
            if (value != null) {
                lines.add(value);
            }
        }
        return lines;
    }
}
