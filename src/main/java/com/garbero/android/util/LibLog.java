/*
 * Forwards verbose messages to Android's Log under the caller's tag.
 */
package com.garbero.android.util;

import android.util.Log;

/** The SDK's log. */
public final class LibLog {

    private LibLog() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
