package cn.torbedor.spb.gzyd.adwardlock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
