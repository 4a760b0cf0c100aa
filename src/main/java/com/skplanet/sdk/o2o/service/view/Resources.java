package com.skplanet.sdk.o2o.service.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * SDK 가 가진 이미지 리소스
 */
public class Resources {

	private static Bitmap noImage;

	/**
	 * Benefit 이 없거나 로딩 전에 보여주는 기본 이미지 (noimage.png)
	 */
	public static synchronized Bitmap noImage() {
		if (noImage == null) {
			noImage = BitmapFactory.decodeStream(Resources.class.getResourceAsStream("noimage.png"));
		}
		return noImage;
	}
}
