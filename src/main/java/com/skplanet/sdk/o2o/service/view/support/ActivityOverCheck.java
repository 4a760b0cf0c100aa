package com.skplanet.sdk.o2o.service.view.support;

import android.app.Activity;
import android.content.Context;

/**
 * 위젯이 올라간 Activity 를 확인한다.
 */
public class ActivityOverCheck {

	private final Context context;

	public ActivityOverCheck(Context context) {
		this.context = context;
	}

	/**
	 * Activity 의 메모리 주소 (Activity 가 아니면 null)
	 */
	public String getOverView() {
		return context instanceof Activity ? context.toString() : null;
	}
}
