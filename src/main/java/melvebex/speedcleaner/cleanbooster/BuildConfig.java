package melvebex.speedcleaner.cleanbooster;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
