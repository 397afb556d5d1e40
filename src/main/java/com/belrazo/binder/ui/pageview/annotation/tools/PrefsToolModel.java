package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrefsToolModel implements AnnotationToolModel {

    private static final String TAG = "d";

    /**
     * Static, so every instance shares one table of the tool ids 0 to 10. Each constructor sets
     * ids 0 to 5 to enabled and 6 to 10 to disabled again, until a saved choice replaces them.
     */
    static private SparseBooleanArray enabledTools = new SparseBooleanArray();

    private Context context;

    public PrefsToolModel() {
        enabledTools.put(0, true);
        enabledTools.put(1, true);
        enabledTools.put(2, true);
        enabledTools.put(3, true);
        enabledTools.put(4, true);
        enabledTools.put(5, true);
        enabledTools.put(6, false);
        enabledTools.put(7, false);
        enabledTools.put(8, false);
        enabledTools.put(9, false);
        enabledTools.put(10, false);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public List<AnnotationTool> getTools() {

        // The choice saveTools stored replaces the table once there is one; "-1" is no tool.
        String saved = context == null ? null
                : context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE).getString("ids", null);
        if (saved != null) {
            for (int i = 0; i < enabledTools.size(); i++) {
                enabledTools.setValueAt(i, false);
            }
            for (String id : saved.split(";")) {
                if (!id.isEmpty() && !"-1".equals(id)) {
                    enabledTools.put(Integer.parseInt(id), true);
                }
            }
        }

        // Every tool is listed with its state, so the chooser can switch a disabled one back on.
        List<AnnotationTool> tools = new ArrayList<>();
        for (int i = 0; i < enabledTools.size(); i++) {
            tools.add(new AnnotationTool(enabledTools.keyAt(i), enabledTools.valueAt(i)));
        }
        return tools;
    }

    @Override
    public void cleanup() {
        context = null;
    }


    @Override
    public void saveTools(List<AnnotationTool> tools) {
        final SharedPreferences settings = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (settings == null || tools == null) {
            return;
        }

        // Enabled ids are stored as one string, each followed by ";", so ids 0 and 2 give "0;2;".
        final SharedPreferences.Editor editor = settings.edit();
        final StringBuffer array = new StringBuffer();
        for (AnnotationTool tool : tools) {
            if (tool.isEnabled()) {
                array.append(tool.getId());
                array.append(";");
            }
        }
        // Logged before the empty-list marker is added.
        Log.d(TAG, "save(), ids = " + array);
        // An empty list is stored as "-1". A non-empty list with no enabled tool gives "".
        if (tools.isEmpty()) {
            array.append(-1);
        }
        editor.putString("ids", array.toString());
        // commit writes synchronously and returns only when the write is done.
        editor.commit();
    }
}
