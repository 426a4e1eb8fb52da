package pl.org.zenvotia.harmonogram4;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pl.org.zenvotia.harmonogram4";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 74;
    public static final String VERSION_NAME = "10.1";
}
