/*
 * Read-only item holding an image URL, a link and a subject. It is Serializable, so it can be put
 * into an Intent or Bundle as an extra.
 */
package cn.com.torreren.model;

import java.io.Serializable;

public class ScoreActivityItem implements Serializable {

    private String imageUrl;
    private String link;
    private String subject;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSubject() {
        return subject;
    }
}
