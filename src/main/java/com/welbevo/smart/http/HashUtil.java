/*
 * Static helpers for hashCode and equals: callers start from INITIAL_HASH and fold in each field
 * with combine, hashObject or hashBoolean, and compare fields with null-tolerant equal and
 * equalArrays.
 */
package com.welbevo.smart.http;

public final class HashUtil {
    private HashUtil() {
    }

    public static int hashBoolean(int result, boolean field) {
        return combine(result, field ? 1 : 0);
    }

    public static boolean equal(Object x, Object y) {
        return (x == null) ? (y == null) : x.equals(y);
    }

    public static boolean equalArrays(Object[] a, Object[] b) {
        // Two null arrays count as equal, but a null and a non-null do not.
        if (a == null) return b == null;
        if (b == null || a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!equal(a[i], b[i])) return false;
        }
        return true;
    }

    public static int combine(int result, int subResult) {
        // For example, combine(17, 5) gives 37*17+5 = 634.
        return MULTIPLIER * result + subResult; // overflow is okay
    }

    public static int hashObject(int result, Object fieldObject) {
        return combine(result, fieldObject != null ? fieldObject.hashCode() : 0);
    }

    public static final int INITIAL_HASH = 17;
    public static final int MULTIPLIER = 37;
}
