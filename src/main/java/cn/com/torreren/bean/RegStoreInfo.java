/*
 * Models a province in a province, city and store hierarchy for selection lists, and offers static
 * lookups over lists of these provinces. findByProvinceCity narrows a province list to one city's
 * stores or to a province's cities by name. findByCityId selects one city's stores by id, and
 * getNearestStore picks the store closest to a point using DistanceUtils. A lookup returns an
 * immutable empty list when its input is missing or nothing matches; otherwise it returns the
 * stored list itself.
 */
package cn.com.torreren.bean;

import android.text.TextUtils;

import cn.com.torreren.util.DistanceUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class RegStoreInfo extends SelctionBean {
    private String provinceName;
    private String provinceId;
    private List<RegCity> cityStoreList;

    public RegStoreInfo(boolean isSelected) {
        super(isSelected);
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public List<RegCity> getCityStoreList() {
        return cityStoreList;
    }

    public void setCityStoreList(List<RegCity> cityStoreList) {
        this.cityStoreList = cityStoreList;
    }

    /**
     * Matches the province by name after suffix stripping, then the city by exact name. For
     * example, ("广东省", "广州") matches province "广东" and returns that city's store list as stored,
     * which is null if it was never set.
     */
    public static List<RegStore> findByProvinceCity(List<RegStoreInfo> mRegStoreInfos, String provinceName, String city) {
        if (mRegStoreInfos == null || mRegStoreInfos.size() == 0) {
            return Collections.emptyList();
        }

        if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(city)) {
            return Collections.emptyList();
        }
        // Strip the province / municipality suffix before matching
        provinceName = provinceName.replaceAll("省", "");
        // Removing both characters lets "北京市" match a stored "北京"; replaceAll removes every
        // occurrence, not only a trailing one.
        provinceName = provinceName.replaceAll("市", "");

        for (RegStoreInfo regStoreInfo : mRegStoreInfos) {
            if (regStoreInfo.getProvinceName().equals(provinceName)) {
                if (regStoreInfo.getCityStoreList() == null) {
                    // A matching province with no city list ends the whole search, so the method
                    // returns the empty list even if a later entry has the same name.
                    break;
                }
                for (RegCity regCity : regStoreInfo.getCityStoreList()) {
                    if (regCity.getCityName().equals(city)) {
                        return regCity.getStoreList();
                    }
                }
            }
        }

        return Collections.emptyList();

    }

    /**
     * Returns the city list of the first province whose name matches after removing "省". Unlike
     * the three-argument overload, "市" is kept here, so "北京市" only matches a stored "北京市".
     */
    public static List<RegCity> findByProvinceCity(List<RegStoreInfo> mRegStoreInfos, String provinceName) {
        if (mRegStoreInfos == null || mRegStoreInfos.size() == 0) {
            return Collections.emptyList();
        }

        if (TextUtils.isEmpty(provinceName)) {
            return Collections.emptyList();
        }
        provinceName = provinceName.replaceAll("省", "");

        for (RegStoreInfo regStoreInfo : mRegStoreInfos) {
            if (regStoreInfo.getProvinceName().equals(provinceName)) {
                return regStoreInfo.getCityStoreList();
            }
        }

        return Collections.emptyList();

    }

    /**
     * Returns the store list of the first city whose id equals cityId, as stored.
     */
    public static List<RegStore> findByCityId(List<RegCity> regCities, String cityId) {
        if (regCities == null || regCities.size() == 0) {
            return Collections.emptyList();
        }

        if (TextUtils.isEmpty(cityId)) {
            return Collections.emptyList();
        }

        for (RegCity regCity : regCities) {
            if (regCity.getCityId().equals(cityId)) {
                return regCity.getStoreList();
            }
        }

        return Collections.emptyList();

    }


    /**
     * The selection id and name are the province id and name; setId and setName leave them
     * unchanged.
     */
    @Override
    public String getId() {
        return provinceId;
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getName() {
        return provinceName;
    }

    @Override
    public void setName(String name) {
    }


    /**
     * The first store is the starting result, so if no store's coordinates parse, the first store
     * is still returned. Otherwise the store with the smallest distance wins, and ties keep the
     * earlier store because the comparison is strict.
     */
    public static RegStore getNearestStore(List<RegStore> regStoreList, LatLng latLng) {
        if (regStoreList == null || regStoreList.size() == 0) {
            return null;
        }
        double minDistance = Double.MAX_VALUE;
        RegStore ret = regStoreList.get(0);
        LatLng tempLL;
        for (RegStore regStore : regStoreList) {
            try {
                tempLL = new LatLng(Double.parseDouble(regStore.getLatitude()), Double.parseDouble(regStore.getLongitude()));

                // DistanceUtils takes longitude before latitude for both points.
                double tempD = DistanceUtils.GetShortDistance(tempLL.longitude, tempLL.latitude, latLng.longitude, latLng.latitude);
                if (tempD < minDistance) {
                    minDistance = tempD;
                    ret = regStore;
                }
            } catch (Exception we) {
                // Skip stores whose coordinates cannot be parsed
                continue;
            }
        }

        return ret;
    }

}
