/*
 * Declares an empty class with no fields or methods.
 */
package com.calnelor.android.portal.ver2.util;

public class OptionsUtil {
}
