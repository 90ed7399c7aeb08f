/*
 * Defines int multipliers for byte sizes, each 1024 times the one before. The largest,
 * 1,073,741,824, still fits in an int below Integer.MAX_VALUE.
 */
package com.welbevo.smart.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ByteSizes {

    /** 1 Byte = 1 Byte */
    public static final int UNIT_BYTE = 1;

    /** 1 KB = 1024 Bytes */
    public static final int UNIT_KILOBYTE = 1024;

    /** 1 MB = 1024 KB = 1,048,576 Bytes */
    public static final int UNIT_MEGABYTE = 1024 * 1024;

    /** 1 GB = 1024 MB = 1,073,741,824 Bytes */
    public static final int UNIT_GIGABYTE = 1024 * 1024 * 1024;

    /**
     * Kept only in source through RetentionPolicy.SOURCE and declares no members, so it leaves no
     * trace in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ByteSizeUnit {
    }

}
