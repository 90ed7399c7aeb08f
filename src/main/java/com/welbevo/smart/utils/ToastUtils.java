/*
 * Shows toasts through one shared Toast, so each new message replaces the text on screen instead
 * of queuing. It is created with the first caller's context and duration; later calls change only
 * the text, so the duration stays as first chosen.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {
	private static Toast toast = null;
	
	/**
	 * 显示短消息
	 */
	public static void showShortToast(Context context, String text) {
		if(toast != null) {
			toast.setText(text);
		}else {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * 显示长消息
	 */
	public static void showLongToast(Context context, String text) {
		if(toast != null) {
			toast.setText(text);
		}else {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}
		toast.show();
	}
	
	/**
	 * 显示短消息,带资源id
	 */
	public static void showShortToastRes(Context context, int textId) {
		showShortToast(context, context.getResources().getString(textId));
	}
	
	/**
	 * 取消提示
	 */
	public static void cancelToast(){
		if(toast != null){
			toast.cancel();
		}
	}
}
