/*
 * Holds one group tag read from JSON. parse takes the "tag" key and falls back to an empty string
 * when the key is absent.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi.models;

import org.json.JSONObject;

public class GroupTag {
    /**
     * 标签名
     */
    public String tag;
    
    /**
     * Returns null only for null input.
     */
    public static GroupTag parse(JSONObject jsonObject) {
        GroupTag groupTag = null;
        if (null != jsonObject) {
            groupTag = new GroupTag();
            // optString with a "" fallback means tag is never null for a non-null object.
            groupTag.tag = jsonObject.optString("tag", "");
        }
        
        return groupTag;
    }
}
