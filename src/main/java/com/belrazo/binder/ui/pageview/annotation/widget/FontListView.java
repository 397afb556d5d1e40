/*
 * Lists the font names from the fontsList array resource, each drawn in its own typeface, with a
 * check mark beside the selected one. The font given to the constructor starts as selected.
 * Tapping a row makes that font the selection, redraws the list and tells the listener set through
 * setListener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.common.framework.R;

public class FontListView extends LinearLayout {

    private ListView listView;

    private String selectedFont;
    private OnFontSelectedListener listener;

    public FontListView(Context context, String selectedFont) {
        super(context);
        this.selectedFont = selectedFont;
        setupList();
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    private void setupList() {
        listView = new ListView(getContext());

        final String[] fonts = getResources().getStringArray(R.array.fontsList);
        // getView is overridden so each row's text uses the font it names. Its check mark follows
        // selectedFont, which is compared by string equality.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_checked, fonts) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String item = getItem(position);
                View v = super.getView(position, convertView, parent);
                CheckedTextView ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
                Typeface font = Typeface.create(item, Typeface.NORMAL);
                ctv.setTypeface(font);
                // The checked state is set both ways on every bind, because a recycled row may
                // still carry the check from another font.
                if (item.equals(selectedFont)) {
                    ctv.setChecked(true);
                } else {
                    ctv.setChecked(false);
                }
                return v;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped font becomes the checked one; the listener, once set, hears of it.
                final String item = (String) adapter.getItem(position);
                selectedFont = item;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFontSelected(item);
                }
            }
        });

        // The list wraps its content inside this LinearLayout.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(listView, params);

    }


    public interface OnFontSelectedListener {
        void onFontSelected(String font);
    }
}
