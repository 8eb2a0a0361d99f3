/*
 * Joins map entries into a query string.
 */
package com.brasavel.CommonUtils;

import java.util.Iterator;
import java.util.Map;

public class MapHelper {

	/**
	 * 把map转换为Url地址上的参数
	 * 
	 * @param map
	 */
	public static String mapToUrlParms(Map<String, Object> map) {
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		
		String parmsString ="";
		while (it.hasNext()) {
			Map.Entry<String, Object> mapentry = it.next();
			// For example, {a=1, b=2} builds "&a=1&b=2", and the leading "&" is then cut to give
			// "a=1&b=2". Order follows the map's iteration, and an empty map gives "".
			parmsString+="&"+mapentry.getKey()+"="+mapentry.getValue();
		}
		if(parmsString.startsWith("&")){
			parmsString = parmsString.substring(1);
		}
		return parmsString;
	}
}
