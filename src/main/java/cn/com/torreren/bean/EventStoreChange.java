/*
 * Event object naming a store by id and number; CartFragment takes the number from it to reload
 * its mall page.
 */
package cn.com.torreren.bean;

public class EventStoreChange {

    private String storeId;
    private String storeNumber;

    public EventStoreChange(String storeId, String storeNumber) {
        this.storeId = storeId;
        this.storeNumber = storeNumber;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreNumber() {
        return storeNumber;
    }
}
