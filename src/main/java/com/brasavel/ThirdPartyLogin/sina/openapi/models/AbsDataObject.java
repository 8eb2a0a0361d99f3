/*
 * Base class for JSON-backed models. parse(String) turns non-empty text into a JSONObject and
 * forwards it to parse(JSONObject). That overload returns null here, so a subclass must override
 * it to produce a result.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable {
    @Override
    public Object parse(String jsonString) {
        Object result = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Dispatches to the overload, so a subclass's override handles the parsed object.
                result = parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Null when the input is null or empty, when the JSON is invalid, or when
        // parse(JSONObject) returns null.
        return result;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return null;
    }
    
}
