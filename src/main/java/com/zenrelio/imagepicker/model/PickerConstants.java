/*
 * KEY_SELECTED_PATHS carries the preselection into the picker, and KEY_SELECTED_PHOTOS carries the
 * result back.
 */
package com.zenrelio.imagepicker.model;

/**
 * 图片挑选的请求码与Intent键
 */
public class PickerConstants {
    public static final int REQUEST_CODE_PICK = 1001;
    public static final String KEY_SELECTED_PATHS = "key_selected_paths";
    public static final String KEY_SELECTED_PHOTOS = "key_selected_photos";
}
