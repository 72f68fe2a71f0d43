/*
 * Like ScoreActivityItem with an added int type. It has only getters and is Serializable, so it
 * can be passed as an Intent or Bundle extra.
 */
package cn.com.torreren.model;

import java.io.Serializable;

public class ScoreExchangeItem implements Serializable {

    private int type;
    private String imageUrl;
    private String link;
    private String subject;

    public int getType() {
        return type;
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
}
