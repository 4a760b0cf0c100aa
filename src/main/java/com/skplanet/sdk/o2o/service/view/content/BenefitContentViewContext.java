/*
 * Contract for the view that draws a loaded inventory inside the benefit widget. It receives the
 * inventory, each benefit with its image, or a load failure, and it exposes its root view and
 * click hookup.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.graphics.Bitmap;
import android.view.View;

import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.support.SDKException;

/**
 * O2OBenefitView 안에서 Benefit 을 그리는 컨텐츠 뷰
 */
public interface BenefitContentViewContext {

	void onLoadSuccess(BenefitInventory benefitInventory);

	void onLoadSuccess(Benefit benefit, Bitmap benefitImage);

	void onLoadFailure(SDKException e);

	void setOnClickListener(View.OnClickListener l);

	View getContentView();

	/**
	 * 선택된 페이지의 Benefit 을 onClick(Benefit) 으로 넘겨준다.
	 */
	abstract class OnBenefitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks on any other view are ignored, because only a benefit page can hand back the
			// benefit.
			if (v instanceof BenefitImageView) {
				onClick(((BenefitImageView) v).getBenefit());
			}
		}

		public abstract void onClick(Benefit benefit);
	}
}
