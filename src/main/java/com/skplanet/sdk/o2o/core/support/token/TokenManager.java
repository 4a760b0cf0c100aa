package com.skplanet.sdk.o2o.core.support.token;

public interface TokenManager {

    /**
     * 보관된 토큰이 없으면 서버에서 발급받는다.
     */
    void generateToken();

    /**
     * 현재 토큰을 회원(memberId)으로 인증한다.
     */
    void userAuthenticateToken();
}
