/*
 * Shows the annotation tools as rows with on/off switches and saves which ones are on. In onCreate
 * it reads an optional bit mask from the arguments and creates a ToolsPresenterImpl. onViewCreated
 * builds the adapter and attaches the view, which makes the presenter load the tools and call
 * setListItems; there the mask drops some tools before the rest are added. Tapping a row flips
 * that tool's state in memory only, and clicking the btn_right_text view hands the enabled tools
 * to the presenter for saving.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.mvp.base.ActionBarConfigProvider;
import com.belrazo.binder.mvp.base.ActionBarConfigurator;
import com.belrazo.binder.mvp.base.BaseListFragment;
import com.belrazo.binder.ui.common.BaseListAdapter;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolsFragment extends BaseListFragment implements ToolsView,
                                                           View.OnClickListener,
                                                           ActionBarConfigProvider {

    private ToolsPresenter presenter;

    protected ToolsAdapter adapter;

    /**
     * Tool id n is kept when bit n + 1 is set. ~0 equals -1, which filterByToolMask treats as keep
     * all, and 0 as keep none.
     */
    private int toolMask = ~0;  //All tools

    /**
     * We should commit changes for presenter when touch Done button.
     */
    private void saveSelection() {

        // Only rows in the adapter are read, so tools removed by the mask are never among those
        // passed on. With none enabled the list is empty, which PrefsToolModel stores as -1.
        ArrayList<AnnotationTool> selections = new ArrayList<>();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            AnnotationTool tool = adapter.getItem(i);
            if (tool != null && tool.isEnabled()) {
                selections.add(tool);
            }
        }
        if (presenter != null) {
            presenter.saveTools(selections);
        }
        ToastUtils.close(getActivity());
    }

    /**
     * Removes tools from the given list in place and returns that same list, or null when the mask
     * is 0. Example: mask 6 (binary 110) has bits 1 and 2 set, so tools 0 and 1 stay, and tool 2,
     * whose bit 3 is 8, is removed along with tools 3 to 10.
     */
    private List<AnnotationTool> filterByToolMask(List<AnnotationTool> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }

        final int mask = toolMask;
        // -1 is also the default ~0, so with no mask argument nothing is filtered.
        if (mask == -1) {
            return items;
        }

        // This returns null rather than an empty list; setListItems treats both as nothing to add.
        if (mask == 0) {
            return null;
        }

        // A tool stays only if its bit (id + 1) is set in the mask
        for (Iterator<AnnotationTool> iter = items.iterator(); iter.hasNext(); ) {
            AnnotationTool tool = iter.next();
            boolean needRemove = true;
            for (int i = 1; i < 12; i++) {
                if ((toolMask & (1 << (tool.getId() + 1))) != 0) {
                    needRemove = false;
                    break;
                }
            }

            if (needRemove) {
                iter.remove();
            }
        }

        return items;
    }

    /**
     * Called from onViewCreated, so each new view gets a fresh adapter.
     */
    protected void createAdapter() {
        adapter = new ToolsAdapter(getActivity());
    }

    @Override
    public ActionBarConfigurator getActionBarConfig(boolean landscape) {
        // The bar shows the title, a back button on the left and Done as text on the right.
        return new ActionBarConfigurator() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Annotation_Tools);
                actionBarView.showLeftButtonAsBack();
                actionBarView.showRightButtonAsText(R.string.Done);
            }
        };
    }

    @Override
    public void onItemClick(ListView list, View view, int position, long id) {
        if (adapter != null) {
            AnnotationTool tool = adapter.getItem(position);
            if (tool != null) {
                // Only the in-memory item changes, and nothing is stored until saveSelection runs.
                // notifyDataSetChanged redraws the row so its switch follows.
                tool.setEnabled(!tool.isEnabled());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Any other clicked view is ignored.
        if (id == R.id.btn_right_text) {
            saveSelection();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        // Without the key, toolMask keeps its ~0 default. The fragment must be given arguments, as
        // the bundle is read directly.
        if (bundle.containsKey("extra_annotation_config")) {
            toolMask = bundle.getInt("extra_annotation_config", ~0);
        }

        // The presenter and its model are made before any view exists. The tools are only read
        // later, when onViewCreated attaches this fragment.
        presenter = new ToolsPresenterImpl();
        presenter.init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Once the presenter is cleared, saveSelection and the view callbacks skip it through
        // their null checks.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the view is detached; the presenter lives on until onDestroy, so a recreated view
        // can attach to it again.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before attachView, since attachView calls setListItems at once
        // and that returns early while adapter is null.
        createAdapter();
        super.getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setListItems(List<AnnotationTool> tools) {
        if (adapter == null) {
            return;
        }

        // The adapter is made anew in onViewCreated before each attach, so these tools are the
        // first it receives.
        tools = filterByToolMask(tools);
        if (tools == null || tools.isEmpty()) {
            return;
        }
        adapter.addAll(tools);
    }

    /**
     * Rows come from row_app. The view holder is kept in each row's tag, so reused rows skip the
     * findViewById lookups.
     */
    private static class ToolsAdapter extends BaseListAdapter<AnnotationTool> {

        public ToolsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            ToolHolder holder = (ToolHolder) convertView.getTag();
            AnnotationTool tool = getItem(position);
            holder.bind(tool);
        }

        @Override
        public long getItemId(int position) {
            // The tool id serves as the row id.
            AnnotationTool tool = getItem(position);
            return tool.getId();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            view.setTag(new ToolHolder(view));
            return view;
        }

        private static class ToolHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;


            public ToolHolder(View view) {
                this.icon = (ImageView) view.findViewById(R.id.icon);
                this.label = (TextView) view.findViewById(R.id.text);
                this.toggle = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            /**
             * Ids 0 to 10 each get their own icon and label. The switch is set from the tool's
             * current enabled flag on every bind.
             */
            public void bind(AnnotationTool tool) {
                switch (tool.getId()) {
                    case 0:
                        icon.setImageResource(R.drawable.annotation_pen);
                        label.setText(R.string.Pen);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.annotation_text);
                        label.setText(R.string.Text);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.annotation_rect);
                        label.setText(R.string.Rectangle);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.annotation_arrow);
                        label.setText(R.string.Arrow);
                        break;
                    case 4:
                        icon.setImageResource(R.drawable.annotation_eraser);
                        label.setText(R.string.Eraser);
                        break;
                    case 5:
                        icon.setImageResource(R.drawable.annotation_highlight);
                        label.setText(R.string.Highlight_Pen);
                        break;
                    case 6:
                        icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                        label.setText(R.string.Speech_Bubbles);
                        break;
                    case 7:
                        icon.setImageResource(R.drawable.annotation_image);
                        label.setText(R.string.Image);
                        break;
                    case 8:
                        icon.setImageResource(R.drawable.annotation_oval);
                        label.setText(R.string.Oval);
                        break;
                    case 9:
                        icon.setImageResource(R.drawable.annotation_line);
                        label.setText(R.string.Line);
                        break;
                    case 10:
                        icon.setImageResource(R.drawable.annotation_selecttool);
                        label.setText(R.string.Select_Tool);
                        break;

                    default:
                        icon.setImageResource(0);
                        label.setText(0);
                        break;
                }
                toggle.setChecked(tool.isEnabled());
            }
        }
    }
}
