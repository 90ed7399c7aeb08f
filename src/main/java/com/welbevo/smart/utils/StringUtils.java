package com.welbevo.smart.utils;

/** isEmpty / isNotEmpty come from CommonUtils. */
public class StringUtils extends CommonUtils {
}
