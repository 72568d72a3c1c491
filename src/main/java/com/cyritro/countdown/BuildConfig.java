package com.cyritro.countdown;

/** Build constants, written by hand: this Maven build has no Android Gradle plugin to make it. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
