/*
 * Holds the settings that one benefit view is built with. The group and inventory ids come either
 * from layout XML attributes or straight from the caller. The object also carries extra request
 * parameters, layout params, the hosting activity's string and the activity class that opens a
 * benefit's link. Only the two ids are set by the constructors; every other field keeps its
 * default until a setter assigns it.
 */
package com.skplanet.sdk.o2o.service.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.skplanet.sdk.o2o.R;

import java.util.HashMap;
import java.util.Map;

/**
 * O2OBenefitView 위젯의 속성값
 */
public class O2OBenefitViewProperties {

	private String groupId;
	private String inventoryId;
	private Map<String, String> extraParams = new HashMap<String, String>();
	private ViewGroup.LayoutParams layoutParams;
	private String topActivityMemoryAddress;
	private Class<? extends Activity> webViewActivity = O2OWebViewActivity.class;

	/**
	 * layout.xml 의 skpo:BenefitGroupId, skpo:BenefitInventoryId 속성을 읽는다.
	 */
	public O2OBenefitViewProperties(Context context, AttributeSet attrs) {
		// A typed array must be recycled after reading, so the finally block releases it even if a
		// read throws. An id comes back null when its attribute is absent from the XML.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.O2OBenefitView);
		try {
			this.groupId = a.getString(R.styleable.O2OBenefitView_BenefitGroupId);
			this.inventoryId = a.getString(R.styleable.O2OBenefitView_BenefitInventoryId);
		} finally {
			a.recycle();
		}
	}

	public O2OBenefitViewProperties(String groupId, String inventoryId) {
		this.groupId = groupId;
		this.inventoryId = inventoryId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getInventoryId() {
		return inventoryId;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public void setTopActivityMemoryAddress(String topActivityMemoryAddress) {
		this.topActivityMemoryAddress = topActivityMemoryAddress;
	}

	/**
	 * Benefit 선택 시 ActionUrl 을 보여줄 Activity
	 */
	public Class<? extends Activity> getWebViewActivity() {
		return webViewActivity;
	}
}
