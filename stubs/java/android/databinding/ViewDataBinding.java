package android.databinding;

import android.view.View;

/**
 * Stand-in for the data binding library's ViewDataBinding (its AAR is served by no registry
 * here): a binding holds the root view of the layout it binds.
 */
public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
