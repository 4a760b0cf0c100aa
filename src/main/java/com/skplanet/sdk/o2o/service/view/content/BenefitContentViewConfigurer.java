package com.skplanet.sdk.o2o.service.view.content;

/**
 * Benefit 컨텐츠 뷰의 구성을 정하는 객체의 표식 인터페이스
 */
public interface BenefitContentViewConfigurer {
}
