/*
 * Defines time units as int millisecond counts, each built from the one below. DAY is 86,400,000,
 * so multiplying it by about 25 or more days in int arithmetic overflows.
 */
package com.welbevo.smart.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TimeUnits {

    /** 1ms */
    public static final int MILLISECOND = 1;

    /** 1s = 1000 Milliseconds */
    public static final int SECOND = 1000;

    /** 1min = 60 SECOND = 60 * 1000 Milliseconds  */
    public static final int MINUTE = 60 * 1000;

    /** 1hour = 60 MINUTE = 60 * 60 * 1000  Milliseconds  */
    public static final int HOUR = 60 * 60 * 1000;

    /** 1day = 24 HOUR = 24 * 60 * 60 * 1000  Milliseconds  */
    public static final int DAY = 24 * 60 * 60 * 1000;

    /**
     * Source-only, member-less marker annotation with no effect on compiled code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeUnit {
    }

}
