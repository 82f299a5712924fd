/*
 * Defines the app's cloud-to-device messaging permission name as a constant.
 */
package com.taldeno;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.taldeno.gcm.permission.C2D_MESSAGE";
    }
}
