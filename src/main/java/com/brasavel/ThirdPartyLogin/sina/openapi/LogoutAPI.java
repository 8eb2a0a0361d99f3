/*
 * Revokes a Sina Weibo OAuth2 authorization. logout sends a POST to the revokeoauth2 endpoint
 * through AbsOpenAPI's requestAsync, and the outcome reaches the caller's RequestListener. The
 * constructor passes the context, app key and token on to AbsOpenAPI.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {
    private static final String OAUTH2_BASE_URL = "https://api.weibo.com/oauth2/";
    private static final String REVOKE_OAUTH_URL = OAUTH2_BASE_URL + "revokeoauth2";
    
    /**
     * 构造函数。
     * @param context, 上下文环境 
     * @param appKey, 申请应用时分配的AppKey 
     * @param accessToken, Token对象 
     */
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }
    
    public void logout(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        // The parameters are built from mAppKey alone.
        requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
    }

}
