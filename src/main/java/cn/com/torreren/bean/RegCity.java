/*
 * Models a city with an id, a name and its list of stores, and passes the selected flag up to
 * SelctionBean. Its selection id and name come from cityId and cityName.
 */
package cn.com.torreren.bean;

import java.util.List;

public class RegCity extends SelctionBean {
    private String cityId;
    private String cityName;
    private List<RegStore> storeList;

    public RegCity(String id, String name, boolean isSelected) {
        super(isSelected);
        this.cityId = id;
        this.cityName = name;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<RegStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<RegStore> storeList) {
        this.storeList = storeList;
    }


    /**
     * Returns cityId, so the selection id always matches the city id.
     */
    @Override
    public String getId() {
        return cityId;
    }

    /**
     * Leaves cityId unchanged; the id only changes through setCityId or the constructor.
     */
    @Override
    public void setId(String id) {
    }

    @Override
    public String getName() {
        return cityName;
    }

    /**
     * Leaves cityName unchanged; the name only changes through setCityName or the constructor.
     */
    @Override
    public void setName(String name) {
    }


}
