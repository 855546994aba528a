package cn.evbezo.kuaidi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
