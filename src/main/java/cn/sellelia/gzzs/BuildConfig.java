package cn.sellelia.gzzs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
