/*
 * Event object carrying a new avatar URL, fixed when it is built.
 */
package cn.com.torreren.bean;

public class EventAvatarChange {

    private String avatarUrl;

    public EventAvatarChange(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
