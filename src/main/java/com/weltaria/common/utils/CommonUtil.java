/*
 * Converts dp to pixels, rounding to nearest: 10dp at density 1.5 gives 15.
 */
package com.weltaria.common.utils;

import android.content.Context;

public class CommonUtil {

	public static int dip2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
