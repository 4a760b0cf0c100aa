package com.skplanet.sdk.o2o.core.loader;

public interface BenefitLoader {

    /**
     * 캐시 모드에서는 캐시된 그룹을, 없으면 서버에서 가져온다.
     */
    void load(LoadParameter parameter, LoadListener listener);

    /**
     * 항상 서버에서 다시 가져온다.
     */
    void refresh(LoadParameter parameter, LoadListener listener);
}
