package com.ralderel.sonarmiteplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
