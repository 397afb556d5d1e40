/*
 * Reports a collection as empty when it is null or holds no elements.
 */
package com.belrazo.binder.core.util;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
