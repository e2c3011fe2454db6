/*
 * Lets callers test a possibly null collection for emptiness in one call.
 */
package com.fenrelor.snapdownloader.app.utils;

import java.util.Collection;

public final class CollectionUtils {

    /**
     * True for a null collection as well as for an empty one.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null check comes first, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }
}
