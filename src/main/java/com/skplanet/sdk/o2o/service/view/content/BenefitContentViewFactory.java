/*
 * Chooses rotation settings for a new content view, and every call builds a rotating image view.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.content.Context;

import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.service.view.O2OBenefitView;

/**
 * BenefitInventory 를 보여줄 컨텐츠 뷰를 만든다.
 */
public class BenefitContentViewFactory {

	/**
	 * 롤링 설정이 없는 configurer 는 서버가 내려준 설정("X-O2O-PROP")을 사용한다.
	 */
	public static BenefitContentViewContext newContentView(O2OBenefitView view, BenefitContentViewConfigurer configurer, BenefitInventory inventory) {
		BenefitRotationImageViewConfigurer rotationConfigurer;
		// A rotation configurer from the caller is used as is. Any other configurer, null
		// included, falls back to defaults backed by the "X-O2O-PROP" shared preferences of the
		// view's context.
		if (configurer instanceof BenefitRotationImageViewConfigurer) {
			rotationConfigurer = (BenefitRotationImageViewConfigurer) configurer;
		} else {
			rotationConfigurer = new BenefitRotationImageViewConfigurer.DefaultBenefitRotationImageViewConfigurer(
					view.getContext().getSharedPreferences("X-O2O-PROP", Context.MODE_PRIVATE));
		}
		return new BenefitRotationImageView(view, rotationConfigurer, null);
	}
}
