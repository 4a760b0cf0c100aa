/*
 * One rotating page for a single benefit: an image above the benefit's name and its merchant's
 * name. The page is built either in code or from a layout the caller inflated, whose child ids
 * come from the configurer's BenefitCustomLayout. Both paths end in configure, which fills in the
 * texts and hands the views to the configurer for styling. The image arrives later through
 * onLoadSuccess. Clicks are routed to OnBenefitClickListener, which reads the benefit back through
 * getBenefit.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.service.client.O2OClient;
import com.skplanet.sdk.o2o.service.view.O2OBenefitView;
import com.skplanet.sdk.o2o.service.view.support.BitmapToImageView;

/**
 * Benefit 한 개의 페이지 (이미지, Benefit 이름, 가맹점 이름)
 */
public class BenefitImageView extends FrameLayout {

	private final Benefit benefit;
	private ImageView imageView;

	/**
	 * 코드로 페이지를 구성한다.
	 */
	public BenefitImageView(O2OBenefitView o2OBenefitView, BenefitImageViewConfigurer viewConfigurer, O2OClient o2oClient, Benefit benefit) {
		super(o2OBenefitView.getContext());
		this.benefit = benefit;

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A height of 0 with weight 1 gives the image all the vertical space left after the two
		// text rows.
		layout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		TextView benefitName = new TextView(getContext());
		TextView merchantName = new TextView(getContext());
		layout.addView(benefitName);
		layout.addView(merchantName);
		addView(layout);
		configure(viewConfigurer, benefitName, merchantName);
	}

	/**
	 * BenefitCustomLayout 으로 만든 parentView 로 페이지를 구성한다.
	 */
	public BenefitImageView(O2OBenefitView o2OBenefitView, View parentView, BenefitImageViewConfigurer viewConfigurer, O2OClient o2oClient, Benefit benefit) {
		super(o2OBenefitView.getContext());
		this.benefit = benefit;

		BenefitCustomLayout customLayout = viewConfigurer.getCustomLayout();
		// The custom layout must hold an ImageView and two TextViews under these ids. If an id is
		// not found, findViewById returns null and the setText calls in configure throw.
		imageView = (ImageView) parentView.findViewById(customLayout.getImageViewId());
		addView(parentView);
		configure(viewConfigurer,
				(TextView) parentView.findViewById(customLayout.getBenefitNameViewId()),
				(TextView) parentView.findViewById(customLayout.getMerchantNameViewId()));
	}

	private void configure(BenefitImageViewConfigurer viewConfigurer, TextView benefitName, TextView merchantName) {
		benefitName.setText(benefit.getName());
		merchantName.setText(benefit.getMerchantName());
		viewConfigurer.configBenefitImageView(imageView);
		viewConfigurer.configBenefitInfoView(benefitName, merchantName);
	}

	public void onLoadSuccess(Benefit benefit, Bitmap bitmap) {
		new BitmapToImageView(getResources(), imageView, bitmap).execute();
	}

	public Benefit getBenefit() {
		return benefit;
	}
}
