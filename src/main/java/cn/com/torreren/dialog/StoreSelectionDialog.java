/*
 * Shows a three-column picker for province, city and store in one popup centered over an anchor's
 * window. The first province and its first city start selected, and the columns are filled from
 * them. Picking a province refills the city column and selects its first city. Picking a city
 * refills the store column. Picking a store reports it to the caller and closes the popup, so only
 * a store choice reaches the caller.
 */
package cn.com.torreren.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.torreren.R;
import cn.com.torreren.bean.ISelctionBean;
import cn.com.torreren.bean.RegCity;
import cn.com.torreren.bean.RegStore;
import cn.com.torreren.bean.RegStoreInfo;
import cn.com.torreren.bean.SelctionBean;
import cn.com.torreren.land.SelctionBeanAdapter;

import java.util.LinkedList;
import java.util.List;

public class StoreSelectionDialog {


    public static void showLocationPopwindow(final List<RegStoreInfo> regStoreInfos, Context context, View parntLoaction, final StoreSelectCallBack storeSelectCallBack) {
        // Requires regStoreInfos to have at least one element; index 0 is read here and below.
        SelctionBean.setSelected(regStoreInfos, 0);
        // cities and stores are the lists the city and store adapters hold. The handlers clear
        // and refill them in place, then notify those adapters.
        final List<RegCity> cities = new LinkedList<>();
        // The first province's city list is copied, not shared, so clearing cities later leaves
        // the province data intact.
        cities.addAll(regStoreInfos.get(0).getCityStoreList());
        SelctionBean.setSelected(cities, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.pop_region,
                null);
        final ListView lv_city = (ListView) view.findViewById(R.id.lv_city);
        ListView lv_provice = (ListView) view.findViewById(R.id.lv_provice);
        ListView lv_store = (ListView) view.findViewById(R.id.lv_store);
        // Width comes from the anchor's current size, so the anchor must already be laid out.
        final PopupWindow profession_popwindow = new PopupWindow(view, parntLoaction.getWidth()-64, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        profession_popwindow.setTouchable(true);
        profession_popwindow.setBackgroundDrawable(new BitmapDrawable());
        profession_popwindow.setFocusable(true);
        profession_popwindow.setOutsideTouchable(true);
        profession_popwindow.setOutsideTouchable(true);
        profession_popwindow.update();

        final List<RegStore> stores = new LinkedList<>();
        // Stores are preloaded from the first city only when every step of that path is non-null
        // and the city list is non-empty. Otherwise the column starts empty.
        if (regStoreInfos.get(0) != null && regStoreInfos.get(0).getCityStoreList()!= null && !regStoreInfos.get(0).getCityStoreList().isEmpty() && regStoreInfos.get(0).getCityStoreList().get(0)!= null && regStoreInfos.get(0).getCityStoreList().get(0).getStoreList()!=null) {
            stores.addAll(regStoreInfos.get(0).getCityStoreList().get(0).getStoreList());
        }
        final SelctionBeanAdapter storeListAdapter = new SelctionBeanAdapter(context,
                stores, new StoreSelectCallBack() {
            @Override
            public void select(ISelctionBean selectionBean) {
                // The caller gets the store before the popup is dismissed.
                storeSelectCallBack.select(selectionBean);
                profession_popwindow.dismiss();
            }
        });
        // No store starts checked, even though a province and a city are preselected.
        storeListAdapter.allUnChecked();
        storeListAdapter.notifyDataSetChanged();

        final SelctionBeanAdapter cityListAdapter = new SelctionBeanAdapter(context,
                cities, new StoreSelectCallBack() {
            @Override
            public void select(ISelctionBean selectionBean) {
                // Stores are looked up by the picked city's id within the current cities list; a
                // null or empty result leaves the store column empty.
                List<RegStore> cityStores=RegStoreInfo.findByCityId(cities, selectionBean.getId());
                stores.clear();
                if(cityStores!=null && cityStores.size()>0){
                    stores.addAll(cityStores);
                }

                // Store checks are cleared whenever the city changes, so a store from the previous
                // city can't stay marked.
                storeListAdapter.allUnChecked();
                storeListAdapter.notifyDataSetChanged();
            }
        });
        final SelctionBeanAdapter provinceListAdapter = new SelctionBeanAdapter(context,
                regStoreInfos, new StoreSelectCallBack() {
            @Override
            public void select(ISelctionBean selectionBean) {

                // Cities are looked up by province name, so the name acts as the key; a null
                // result leaves the city column empty.
                List<RegCity> citys=RegStoreInfo.findByProvinceCity(regStoreInfos,selectionBean.getName());
                cities.clear();
                if(citys!=null) {
                    cities.addAll(citys);
                }
                //选择第一个city
                cityListAdapter.setSelect(0);
                cityListAdapter.notifyDataSetChanged();

                List<RegStore> cityStores=new LinkedList<>();
                // getChecked is read only when at least one city exists; otherwise the store list
                // stays empty.
                if(cities.size()!=0) {
                    cityStores = RegStoreInfo.findByCityId(cities, (cityListAdapter.getChecked()).getId());
                }
                stores.clear();
                if(cityStores!=null) {
                    stores.addAll(cityStores);
                }
                // Stores are refilled for the new first city without calling allUnChecked, unlike
                // the city handler.
                storeListAdapter.notifyDataSetChanged();
            }
        });
        lv_provice.setAdapter(provinceListAdapter);
        lv_city.setAdapter(cityListAdapter);
        lv_store.setAdapter(storeListAdapter);
        profession_popwindow.showAtLocation(parntLoaction, Gravity.CENTER, 0, 0);
    }


    /**
     * Used both for row taps inside each column's adapter and for the final store chosen by the
     * caller.
     */
    public interface StoreSelectCallBack {
        void select(ISelctionBean selectionBean);
    }
}
