/*
 * Base class for weibo open API calls. Subclasses get the context, app key and access token at
 * construction and send each request through requestAsync, which adds the token and hands the call
 * to the SDK's AsyncWeiboRunner.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博开放接口的基类:保存上下文、AppKey和Token,请求时加上Token交给SDK异步执行
 */
public abstract class AbsOpenAPI {
    protected Context mContext;
    protected String mAppKey;
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * 异步请求:加上Token后交给SDK执行,结果回调给listener
     */
    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // The caller's params object is changed in place, and any access_token already in it is
        // replaced; mAccessToken must be non-null here.
        params.put("access_token", mAccessToken.getToken());
        new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
    }
}
