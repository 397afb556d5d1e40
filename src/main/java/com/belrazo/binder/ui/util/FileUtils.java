package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * The name, or, when a file of the list already has it, the name with the first free " (n)"
     * before its extension: "a.pdf" next to "a.pdf" gives "a (1).pdf".
     */
    public static String getUniqueName(String name, List<BinderFile> files) {
        if (name == null) {
            return null;
        }
        Set<String> taken = new HashSet<>();
        if (files != null) {
            for (BinderFile file : files) {
                if (file.getName() != null) {
                    taken.add(file.getName());
                }
            }
        }
        if (!taken.contains(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + " (" + n + ")" + ext;
            if (!taken.contains(candidate)) {
                return candidate;
            }
        }
    }
}
