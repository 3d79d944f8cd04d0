/*
 * Checks a MAC address against a list of known invalid addresses and returns either the address
 * unchanged or an empty string on a match. The list is built once, on the first call, and the
 * contents it gets depend on the device's API level at that moment. The filter method only wraps
 * the check.
 */
package com.syvitia.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class FilterMacAddress {
	private static List<String> invalidMacAddresses;

	public static boolean isInvalidMacAdress(String macAddress) {
		int sdk = 0;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			
		}
		// The list is filled on the first call only. The API-level test below also runs only then,
		// so the list stays fixed for the rest of the process.
		if (FilterMacAddress.invalidMacAddresses == null) {
			FilterMacAddress.invalidMacAddresses = new ArrayList<String>();
			FilterMacAddress.invalidMacAddresses.add("00:DA:36:16:DE:EB");
			FilterMacAddress.invalidMacAddresses.add("00:90:4C:C5:12:38");
			FilterMacAddress.invalidMacAddresses.add("00:90:4C:C5:00:34");
			FilterMacAddress.invalidMacAddresses.add("00:11:22:33:44:55");
			FilterMacAddress.invalidMacAddresses.add("00:00:00:00:00:00");
			FilterMacAddress.invalidMacAddresses.add("08:00:28:12:34:56");
			FilterMacAddress.invalidMacAddresses.add("88:f4:88:00:00:01");
			FilterMacAddress.invalidMacAddresses.add("DE:FA:CE:DE:FA:CE");
			FilterMacAddress.invalidMacAddresses.add("08:00:28:12:03:58");
			FilterMacAddress.invalidMacAddresses.add("00:08:22:ba:b3:fb");
			FilterMacAddress.invalidMacAddresses.add("38:16:d1:85:d0:a0");
			FilterMacAddress.invalidMacAddresses.add("38:AA:3C:08:EA:55");
			FilterMacAddress.invalidMacAddresses.add("10:A5:F1:83:C0:A0");
			// One extra entry is added only on Android 6.0 (M) and later.
			if (sdk >= Build.VERSION_CODES.M) {
				FilterMacAddress.invalidMacAddresses.add("02:00:00:00:00:00");
			}
		}
		// Matching is exact and case-sensitive. An address that differs from an entry only in
		// letter case is not treated as invalid.
		return FilterMacAddress.invalidMacAddresses.contains(macAddress);
	}

	public static String filterIsInvalidMacAdress(String macAddress) {
		if (isInvalidMacAdress(macAddress)) {
			return "";
		} else {
			return macAddress;
		}
	}
}
