/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.melsaria.nanfang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.melsaria.nanfang.permission.JPUSH_MESSAGE";
    }
}
