/*
 * Reports the screen size in pixels or dp, estimates the status bar height, and converts between
 * dp and px using the display density. getStatusBarHeight depends on the pixel height from
 * getScreenSizePx. The conversion methods divide or multiply by that density and add 0.5 before
 * truncating to an int.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {

	public static int[] getScreenSizePx(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Index 0 is width and index 1 is height; getStatusBarHeight reads index 1.
		return new int[] { width, height };
	}

	public static int[] getScreenSizeDp(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int widthPixels = wm.getDefaultDisplay().getWidth();
		int heightPixels = wm.getDefaultDisplay().getHeight();
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
		// example, 1080 px at density 3.0 gives 360.5, which becomes 360.
		int widthDp = (int) (widthPixels / scale + 0.5f);
		int heightDp = (int) (heightPixels / scale + 0.5f);
		return new int[] { widthDp, heightDp };
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;

		// the status bar height is related to screen size
		int[] size = getScreenSizePx(context);
		// Heights of 800, 480 and 240 px are mapped; any other height reads the system's dimen.
		switch (size[1]) {
		case 800:
			statusBarHeight = 38;
			break;
		case 480:
			statusBarHeight = 25;
			break;
		case 240:
			statusBarHeight = 20;
			break;
		default:
			int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
			statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
		}
		return statusBarHeight;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 16 dp at density 1.5 gives 24.5, which truncates to 24.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This is the inverse of dpToPx with the same rounding.
		return (int) (pxValue / scale + 0.5f);
	}

}
