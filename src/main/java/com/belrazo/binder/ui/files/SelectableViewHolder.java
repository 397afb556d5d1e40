package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row whose checked state lives in the list's SelectionHelper, by adapter position. */
public class SelectableViewHolder extends RecyclerView.ViewHolder {
    private final SelectionHelper selectionHelper;

    public SelectableViewHolder(View itemView, SelectionHelper selectionHelper) {
        super(itemView);
        this.selectionHelper = selectionHelper;
        selectionHelper.register(this);
    }

    public boolean isChecked() {
        return selectionHelper.isSelected(getAdapterPosition(), getItemId());
    }

    public void setChecked(boolean checked) {
        selectionHelper.setSelected(getAdapterPosition(), checked);
    }
}
