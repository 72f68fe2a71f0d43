/*
 * Mutable holder of an id, image URL, link and title. Because it is Serializable, it can travel in
 * an Intent extra or a Bundle, and all of its fields are Strings.
 */
package cn.com.torreren.adapter;

import java.io.Serializable;

public class GuidUrlItem implements Serializable {

    private String id;
    private String url;
    private String link;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
