/*
 * Mutable holder of one chosen mall entry with image URL, link, title and URL. Unlike GuidUrlItem
 * it is not Serializable, so it cannot be put into an Intent extra as it stands.
 */
package cn.com.torreren.adapter;

public class MallChoiceItem {

    private String imageUrl;
    private String link;
    private String title;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
