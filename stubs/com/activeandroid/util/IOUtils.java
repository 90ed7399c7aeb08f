// Stand-in for ActiveAndroid's com.activeandroid.util.IOUtils (not served): only closeQuietly(Cursor), used by PhotoLoader.
package com.activeandroid.util;

import android.database.Cursor;

public final class IOUtils {

    /**
     * Closes the cursor and ignores any failure doing so.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
    }
}
