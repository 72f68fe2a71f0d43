/*
 * Read-only holder of one banner entry (id, image URL, link, subject, title); it has only getters,
 * so a field stays null unless assigned outside these methods.
 */
package cn.com.torreren.adapter;

public class BannerItem {

    private String id;
    private String imageUrl;
    private String link;
    private String subject;
    private String title;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }
}
