package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.mepwl.R;

import java.util.List;

/**
 * A screen that lists some things of a binder by name, from its arguments.
 */
public abstract class TextListFragment extends Fragment {

    /** The names to list, read when the view is made. */
    protected abstract List<String> loadItems(Bundle args);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, loadItems(args)));
        return view;
    }

    /** The chat's binder the arguments carry ("UserBinderVO"), or null. */
    protected static com.belrazo.binder.model.entity.Binder3 chatBinder(Bundle args) {
        com.belrazo.binder.ui.vo.BinderVoMapper vo = org.parceler.Parcels.unwrap(args.getParcelable("UserBinderVO"));
        return vo == null ? null : vo.getBinder();
    }

    /** An entity's name, else its id. */
    protected static String nameOf(com.belrazo.binder.model.entity.BaseEntity entity) {
        String name = entity.getStringProperty("name");
        return name != null ? name : entity.getId();
    }
}
