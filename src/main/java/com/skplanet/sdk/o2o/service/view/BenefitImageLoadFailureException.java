package com.skplanet.sdk.o2o.service.view;

import com.skplanet.sdk.o2o.core.support.SDKException;

/**
 * Benefit 이미지 로딩 시 발생한 에러
 * 
 */
@SuppressWarnings("serial")
class BenefitImageLoadFailureException extends SDKException {

	/**
	 * Instantiates a new benefit image load failure exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public BenefitImageLoadFailureException(Throwable cause) {
		// Every image-load failure carries this same code, so callers can tell it apart only by
		// its type.
		super(Integer.MIN_VALUE, cause);
	}

}
