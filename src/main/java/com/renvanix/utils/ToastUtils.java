/*
 * Shows a long or short toast from either a string or a string resource id looked up with
 * ctx.getString; each call creates and shows a new Toast.
 */
package com.renvanix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * toast的封装，全部长toast,短toast两种
 * 
 */
public class ToastUtils {
	public static void showL(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showS(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * msg is a resource id; an id that does not exist makes getString throw
	 * Resources.NotFoundException.
	 */
	public static void showL(Context ctx, int msg) {
		Toast.makeText(ctx, ctx.getString(msg), Toast.LENGTH_LONG).show();
	}

	public static void showS(Context ctx, int msg) {
		Toast.makeText(ctx,  ctx.getString(msg), Toast.LENGTH_SHORT).show();
	}


}
