package com.solvira.orientation.cz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
