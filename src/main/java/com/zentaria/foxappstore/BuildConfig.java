package com.zentaria.foxappstore;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
