/*
 * Read-only result of an update check: the offered version, whether an update is needed or forced,
 * and a file URL under the field name andriodFileUrl. Both flags stay false unless the data that
 * fills the object sets them.
 */
package cn.com.torreren.model;

public class UpdateInfo {

    private String version;
    private boolean needUpdate;
    private boolean forcedUpdate;
    private String andriodFileUrl;

    public String getVersion() {
        return version;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public String getAndriodFileUrl() {
        return andriodFileUrl;
    }
}
