/*
 * Read-only promotion record: a target URL, a cover image URL with a separate English variant, and
 * the title, text and image used for sharing. It is Serializable, so it can travel in an Intent or
 * Bundle.
 */
package cn.com.torreren.bean;

import java.io.Serializable;

public class GeneralPromotion implements Serializable {

    private String id;
    private String url;
    private String coverPngNewURL;
    private String coverPngEnNewURL;
    private String shareTitle;
    private String shareDetail;
    private String sharePngURL;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverPngNewURL() {
        return coverPngNewURL;
    }

    public String getCoverPngEnNewURL() {
        return coverPngEnNewURL;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDetail() {
        return shareDetail;
    }

    public String getSharePngURL() {
        return sharePngURL;
    }
}
