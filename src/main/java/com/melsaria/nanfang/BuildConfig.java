package com.melsaria.nanfang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
