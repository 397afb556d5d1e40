package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Files handed over from the desktop: their local paths.
 */
public class DesktopFiles {

    private final List<String> paths = new ArrayList<>();

    public DesktopFiles(List<String> paths) {
        if (paths != null) {
            this.paths.addAll(paths);
        }
    }

    public List<String> getPaths() {
        return paths;
    }
}
