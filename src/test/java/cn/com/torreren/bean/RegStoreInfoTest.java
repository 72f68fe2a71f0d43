/*
 * Checks RegStoreInfo.getNearestStore on stores that Gson parses from JSON, where coordinates
 * arrive as strings.
 */
package cn.com.torreren.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RegStoreInfoTest {

    /**
     * The anonymous TypeToken subclass keeps the generic type List<RegStore>, so Gson builds
     * RegStore elements instead of maps.
     */
    private static List<RegStore> stores(String json) {
        return new Gson().fromJson(json, new TypeToken<List<RegStore>>() {}.getType());
    }

    @Test
    public void nearestStoreIsTheClosestOneWhoseCoordinatesParse() {
        List<RegStore> list = stores("["
                + "{storeId:'1',storeName:'far',latitude:'39.90',longitude:'116.40'},"
                + "{storeId:'2',storeName:'broken',latitude:'x',longitude:'121.47'},"
                + "{storeId:'3',storeName:'near',latitude:'31.23',longitude:'121.47'}]");
        // a point in Shanghai: store 3 is a few hundred metres away, store 1 is in Beijing
        assertEquals("3", RegStoreInfo.getNearestStore(list, new LatLng(31.22, 121.46)).getStoreId());
        // From a point just north of Beijing, store 1 wins. Store 2's latitude "x" cannot be
        // parsed, so that store is never chosen, and its presence does not throw.
        assertEquals("1", RegStoreInfo.getNearestStore(list, new LatLng(40.0, 116.3)).getStoreId());
    }

    @Test
    public void nearestStoreOfNoStoresIsNull() {
        // An empty list gives null rather than an exception.
        assertNull(RegStoreInfo.getNearestStore(new ArrayList<RegStore>(), new LatLng(31.2, 121.4)));
    }
}
