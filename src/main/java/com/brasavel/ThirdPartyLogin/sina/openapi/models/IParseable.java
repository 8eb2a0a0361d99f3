/*
 * Two entry points for parsing a model from JSON, one from text and one from an existing object.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi.models;

import org.json.JSONObject;

public interface IParseable {
    public Object parse(String jsonString);
    public Object parse(JSONObject jsonObject);
}
