package com.garvitra.sqliteeditorlite2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
