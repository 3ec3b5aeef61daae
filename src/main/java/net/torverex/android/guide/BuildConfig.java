package net.torverex.android.guide;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
