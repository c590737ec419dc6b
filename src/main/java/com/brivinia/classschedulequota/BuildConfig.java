package com.brivinia.classschedulequota;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
