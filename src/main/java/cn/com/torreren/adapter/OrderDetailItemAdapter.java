/*
 * Binds each order detail item to a recycler row, filling product name, amount after discount,
 * discount, unit price and count from the item's getters through the holder. The base adapter
 * calls convert for each row. refreshItem does nothing, so payload-based partial updates leave the
 * row unchanged.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;
import cn.com.torreren.bean.OrderDetailItem;
import cn.com.torreren.util.StringUtils;

import java.util.Collection;
import java.util.List;

/**
 * 功能描述：订单细则项适配器
 */
public class OrderDetailItemAdapter extends BaseRecyclerAdapter<OrderDetailItem> {
    public OrderDetailItemAdapter(RecyclerView recyclerView, Collection<OrderDetailItem> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, OrderDetailItem item, int position, boolean isScrolling) {
        holder.setText(R.id.tv_product_name, item.getItemName());
        holder.setText(R.id.tv_after_discount, item.getPayAmmount());
        // When StringUtils reports the discount empty, "/" is shown instead, so the discount
        // column is never left blank.
        if (StringUtils.isEmpty(item.getDiscount())) {
            holder.setText(R.id.tv_discount, "/");
        } else {
            holder.setText(R.id.tv_discount, item.getDiscount());
        }
        holder.setText(R.id.tv_unit_price, item.getPrice());
        holder.setText(R.id.tv_unit_count, item.getNumber());
    }

    @Override
    public void refreshItem(BaseRecyclerHolder holder, OrderDetailItem item, int position, List<Object> payloads, boolean isScrolling) {

    }
}
