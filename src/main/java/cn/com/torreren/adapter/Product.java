/*
 * Read-only product card data: id, name, price as text, image and tag URLs, and link. There are
 * only getters, so the fields are set outside these methods.
 */
package cn.com.torreren.adapter;

public class Product {

    private String id;
    private String name;
    private String price;
    private String imageUrl;
    private String tagURL;
    private String link;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTagURL() {
        return tagURL;
    }

    public String getLink() {
        return link;
    }
}
