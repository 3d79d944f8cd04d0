/*
 * Checks an Android ID against a blocklist that is built on first use, and returns either the ID
 * unchanged or an empty string when the ID is listed.
 */
package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

public class FilterAndroidId {
	private static List<String> invalidAndroidIds;

	public static boolean isInvalidAndroidId(String androidId) {
		if (FilterAndroidId.invalidAndroidIds == null) {
			FilterAndroidId.invalidAndroidIds = new ArrayList<String>();
			FilterAndroidId.invalidAndroidIds.add("000000000000000");
		}
		// ArrayList.contains compares with equals, so a null ID is not in the list and comes back
		// unchanged from the filter method.
		return FilterAndroidId.invalidAndroidIds.contains(androidId);
	}

	public static String filterIsInvalidAndroidId(String androidId) {
		if (isInvalidAndroidId(androidId)) {
			return "";
		} else {
			return androidId;
		}
	}

}
