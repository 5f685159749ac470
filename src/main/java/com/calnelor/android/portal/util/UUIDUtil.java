/*
 * Each call returns a new random UUID as its 36-character hyphenated string.
 */
package com.calnelor.android.portal.util;

import java.util.UUID;

public class UUIDUtil {

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
