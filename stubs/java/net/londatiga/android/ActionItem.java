package net.londatiga.android;

/**
 * Stand-in for the quick-action menu library's ActionItem (no registry serves it): one entry of
 * an action menu, its id (a()) and its title resource (b()).
 */
public class ActionItem {

    private final int itemId;
    private final int titleRes;

    public ActionItem(int itemId, int titleRes) {
        this.itemId = itemId;
        this.titleRes = titleRes;
    }

    /** The action's id. */
    public int a() {
        return itemId;
    }

    /** The action's title, a string resource. */
    public int b() {
        return titleRes;
    }

    public int getItemId() {
        return itemId;
    }
}
