/*
 * Keeps the checked adapter positions of a list in a set that its SelectableViewHolders read and
 * write, and keeps every holder registered at construction. select honours the checkable and
 * single-choice flags; holders change the set directly through setSelected.
 */
package com.belrazo.binder.ui.files;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selection state of a list: which adapter positions are checked. In single-choice mode a new
 * selection unchecks the others; a list that isn't checkable ignores selections.
 */
public class SelectionHelper {
    private final Set<Integer> selected = new HashSet<>();
    private final List<SelectableViewHolder> holders = new ArrayList<>();
    private boolean checkable;
    private boolean singleChoice;

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public boolean isSelected(int position, long id) {
        return selected.contains(position);
    }

    public void select(SelectableViewHolder holder) {
        if (!checkable) {
            return;
        }
        // Example: with position 2 checked, selecting the holder at 5 unchecks 2 through its
        // holder, clears the set and leaves it as {5}.
        if (singleChoice) {
            for (SelectableViewHolder other : holders) {
                if (other != holder && other.isChecked()) {
                    other.setChecked(false);
                }
            }
            selected.clear();
        }
        holder.setChecked(true);
    }

    void register(SelectableViewHolder holder) {
        holders.add(holder);
    }

    void setSelected(int position, boolean checked) {
        if (checked) {
            selected.add(position);
        } else {
            // Set.remove takes an Object, so the int is boxed and removed by value.
            selected.remove(position);
        }
    }
}
