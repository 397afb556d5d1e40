/*
 * Collects Closeable resources in one process-wide set and closes them all on release. The set
 * keeps insertion order and ignores duplicates, so each resource is closed once, in the order it
 * was added.
 */
package com.belrazo.binder.core.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Resources (players, streams) a screen opened and releases when it ends.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private final Set<Closeable> resources = new LinkedHashSet<>();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Closeable resource) {
        resources.add(resource);
    }

    public synchronized void release() {
        for (Closeable resource : resources) {
            try {
                resource.close();
            } catch (IOException e) {
                com.belrazo.util.Log.w("ResourceManager", "release: {}", e.getMessage());
            }
        }
        resources.clear();
    }
}
