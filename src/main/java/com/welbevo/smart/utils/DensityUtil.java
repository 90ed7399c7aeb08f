package com.welbevo.smart.utils;

/** dpToPx comes from ScreenUtils. */
public class DensityUtil extends ScreenUtils {
}
