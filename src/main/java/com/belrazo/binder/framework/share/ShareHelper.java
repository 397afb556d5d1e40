package com.belrazo.binder.framework.share;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares files of a binder to another app: one share at a time, set up with reset, the files and
 * the screen that starts it.
 */
public class ShareHelper {

    private static final ShareHelper INSTANCE = new ShareHelper();

    private FilesPresenter presenter;
    private Activity activity;
    private final List<BinderItem2> files = new ArrayList<>();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void reset() {
        presenter = null;
        activity = null;
        files.clear();
    }

    public void setPresenter(FilesPresenter presenter) {
        this.presenter = presenter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFiles(List<BinderItem2> list) {
        files.clear();
        if (list != null) {
            files.addAll(list);
        }
    }

    /**
     * Shares the files' names and addresses as text through the system chooser; an external share
     * is only made when allowed.
     */
    public void share(boolean allowExternal, boolean asLink, String title, int kind) {
        if (activity == null || !allowExternal || files.isEmpty()) {
            Log.i("ShareHelper", "share: nothing to share (external={}, files={})", allowExternal, files.size());
            return;
        }
        StringBuilder text = new StringBuilder();
        for (BinderItem2 file : files) {
            String name = file.getStringProperty("name");
            String url = file.getStringProperty("url");
            text.append(name != null ? name : file.getId()).append(url != null ? " " + url : "").append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
