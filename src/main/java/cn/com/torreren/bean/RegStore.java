/*
 * Starts unselected through the base constructor. Its overridden accessors read and write its own
 * fields, so the base class's id and name fields stay null.
 */
package cn.com.torreren.bean;

/**
 * A store of the registration store list (getStoreInfo); its id and name are storeId and storeName.
 */
public class RegStore extends SelctionBean {

    private String storeId;
    private String storeName;
    private String latitude;
    private String longitude;

    public RegStore(String storeId, String storeName) {
        super(false);
        this.storeId = storeId;
        this.storeName = storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getId() {
        return storeId;
    }

    /**
     * Writing the id changes storeId, so getId and getStoreId always agree.
     */
    @Override
    public void setId(String id) {
        this.storeId = id;
    }

    @Override
    public String getName() {
        return storeName;
    }

    @Override
    public void setName(String name) {
        this.storeName = name;
    }
}
