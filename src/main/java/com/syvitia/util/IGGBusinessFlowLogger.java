/*
 * Writes business-flow messages to the Android log under one shared tag, putting the module name
 * in parentheses before each description.
 */
package com.syvitia.util;

import android.util.Log;

public class IGGBusinessFlowLogger {
	private static final String TAG = "BusinessFlow";
	
	public static void logi(String module, String description) {
		Log.i(TAG, formatMessage(module, description));
	}

	public static void logw(String module, String description) {
		Log.w(TAG, formatMessage(module, description));
	}
	
	private static String formatMessage(String module, String description){
		 // There is no separator between the two parts: module "Pay" with description "start"
		 // gives "(Pay)start".
		 return "(" + module + ")" +  description;
	}
}
