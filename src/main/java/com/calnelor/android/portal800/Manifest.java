/*
 * Holds the custom permission name string declared under the application package.
 */
package com.calnelor.android.portal800;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calnelor.android.portal.permission.JPUSH_MESSAGE";
    }
}
