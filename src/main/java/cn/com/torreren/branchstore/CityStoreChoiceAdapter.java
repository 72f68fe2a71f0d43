/*
 * Binds each RetailStoreSummary row to one text view, showing either a city name or a store name
 * in Chinese or English, and marks the view selected from the item's own flag. The isCity flag is
 * read on every bind, so calling setCity only changes rows that are bound again afterwards.
 */
package cn.com.torreren.branchstore;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.BaseRecyclerHolder;
import cn.com.torreren.util.LanguageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CityStoreChoiceAdapter extends BaseRecyclerAdapter<RetailStoreSummary> {
    public boolean isCity;
    private List<RetailStoreSummary> storeList;

    public CityStoreChoiceAdapter(RecyclerView recyclerView, Collection<RetailStoreSummary> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
        storeList = new ArrayList<>(datas);
    }

    /**
     * Takes effect only for rows bound after the call, because this method does not refresh the
     * list itself.
     */
    public void setCity(boolean city) {
        isCity = city;
    }

    @SuppressWarnings("all")
    @Override
    public void convert(final BaseRecyclerHolder holder, final RetailStoreSummary item, final int position, boolean isScrolling) {
        if (isCity) {
            // Only the exact value zh-CN selects the Chinese fields; any other value falls to the
            // English ones, so zh-TW shows getCityEn().
            switch (LanguageUtil.currentLanguage) {
                case "zh-CN": // 中文
                    holder.setText(R.id.tv_city_store, item.getCity());
                    break;
                default: // 英文
                    holder.setText(R.id.tv_city_store, item.getCityEn());
                    break;
            }
        } else {
            switch (LanguageUtil.currentLanguage) {
                case "zh-CN": // 中文
                    holder.setText(R.id.tv_city_store, item.getName());
                    break;
                default: // 英文
                    holder.setText(R.id.tv_city_store, item.getNameEn());
                    break;
            }
        }
        holder.setViewSelected(R.id.tv_city_store, item.isSelect());
    }

    @Override
    public void refreshItem(final BaseRecyclerHolder holder, final RetailStoreSummary item, int position, List<Object> payloads, boolean isScrolling) {

    }
}
