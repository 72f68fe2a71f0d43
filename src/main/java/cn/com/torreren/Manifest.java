/*
 * Exposes the app's custom JPush message permission string as a constant.
 */
package cn.com.torreren;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.com.torreren.permission.JPUSH_MESSAGE";
    }
}
