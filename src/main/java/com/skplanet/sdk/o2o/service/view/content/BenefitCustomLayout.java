/*
 * Fixed set of four view ids describing a page layout supplied by the caller. BenefitImageView
 * uses three of them to find the image, benefit-name and merchant-name views inside the inflated
 * layout; the ids cannot change once the object is built.
 */
package com.skplanet.sdk.o2o.service.view.content;

/**
 * Benefit 페이지를 대신할 레이아웃과 그 안의 이미지, Benefit 이름, 가맹점 이름 뷰의 id
 */
public class BenefitCustomLayout {

	private final int linearLayoutId;
	private final int imageViewId;
	private final int benefitNameViewId;
	private final int merchantNameViewId;

	public BenefitCustomLayout(int linearLayoutId, int imageViewId, int benefitNameViewId, int merchantNameViewId) {
		this.linearLayoutId = linearLayoutId;
		this.imageViewId = imageViewId;
		this.benefitNameViewId = benefitNameViewId;
		this.merchantNameViewId = merchantNameViewId;
	}

	public int getLinearLayoutId() {
		return linearLayoutId;
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public int getBenefitNameViewId() {
		return benefitNameViewId;
	}

	public int getMerchantNameViewId() {
		return merchantNameViewId;
	}
}
