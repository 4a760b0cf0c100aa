/*
 * Converts density-independent pixels to pixels: 10 dp at a density of 2.0 gives 20 px.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.content.Context;

public class PxDp {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
