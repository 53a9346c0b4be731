package com.torbevo.monster;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
