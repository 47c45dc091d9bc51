package com.pellerex.homi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
