package com.kb.neverhaveiever;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
