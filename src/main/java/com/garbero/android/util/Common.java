package com.garbero.android.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class Common {

    private Common() {
    }

    /**
     * Removes the weak reference to item from the list.
     *
     * @return true when it was found
     */
    public static <T> boolean removeFromReferencesList(List<WeakReference<T>> list, T item) {
        for (Iterator<WeakReference<T>> it = list.iterator(); it.hasNext(); ) {
            if (it.next().get() == item) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
