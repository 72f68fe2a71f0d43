/*
 * Read-only id and image URL; there is no constructor or setter for them.
 */
package cn.com.torreren.bean;

public class ExchangePointItem {

    private String id;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
