/*
 * Looks up resource ids by name at run time in the calling context's own package, with one method
 * per resource type. Each method passes its type to Resources.getIdentifier. A name that does not
 * exist gives 0 rather than an exception, so callers must check for 0 before using the id.
 */
package com.sh.masterstation.ticket.util;

import android.content.Context;

public class ResourceUtil {
	/**
	 * The name is given without a type prefix or file extension: "activity_main" finds the id for
	 * layout/activity_main.
	 */
	public static int getLayoutId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "style", context.getPackageName());
	}

	public static int getId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "id", context.getPackageName());
	}

	public static int getColorId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "color", context.getPackageName());
	}

	public static int getDimenId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
	}

	public static int getStyleableId(Context context, String resName) {

		return context.getResources().getIdentifier(resName, "styleable", context.getPackageName());
	}

	public static int getArrayId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "array", context.getPackageName());
	}

	public static int getRawId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "raw", context.getPackageName());
	}

	public static int getAnimId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
	}
}
