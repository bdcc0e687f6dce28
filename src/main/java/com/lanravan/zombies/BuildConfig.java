package com.lanravan.zombies;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
