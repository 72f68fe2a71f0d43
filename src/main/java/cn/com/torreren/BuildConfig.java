package cn.com.torreren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.com.torreren";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "product_release";
    public static final int VERSION_CODE = 215062400;
    public static final String VERSION_NAME = "2.2.4";
}
