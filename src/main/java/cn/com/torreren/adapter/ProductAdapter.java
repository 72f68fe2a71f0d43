/*
 * Binds each product to a recycler row: it loads the thumbnail and an optional tag image with
 * Glide, then sets the name and price text. Both images fall back to the same default drawable,
 * either when there is no URL or when loading fails. refreshItem is empty, so payload updates
 * change nothing.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.com.torreren.R;
import cn.com.torreren.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collection;
import java.util.List;

/**
 * 功能描述：商品列表视图的Adapter
 */
public class ProductAdapter extends BaseRecyclerAdapter<Product> {

    public ProductAdapter(RecyclerView recyclerView, Collection<Product> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Product item, int position, boolean isScrolling) {
        ImageView imageView = holder.getView(R.id.imageview_thumbail);
        // Without the else branch, a row for a product with no image would keep whatever the image
        // view last showed.
        if (!StringUtils.isEmpty(item.getImageUrl())) {
            // Glide 网络请求
            Glide.with(context)
                    .load(item.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原图
                    .error(R.drawable.home_product_default) // loading失败时显示的图片
                    .into(imageView);
        } else {
            // 当商品无图片时，设置其显示默认图片
            imageView.setImageResource(R.drawable.home_product_default);
        }

        // Tag标签
        ImageView imageViewTag = holder.getView(R.id.imageview_tag);
        // Visibility is set in both branches, so the tag view's state always matches the current
        // item and not an earlier one.
        if (!StringUtils.isEmpty(item.getTagURL())) {
            holder.setViewVisibility(R.id.imageview_tag, View.VISIBLE);
            // 显示标签信息
            Glide.with(context)
                    .load(item.getTagURL())
                    .error(R.drawable.home_product_default) // loading失败时显示的图片
                    .into(imageViewTag);
        } else {
            // GONE rather than INVISIBLE also gives up the tag's space in the layout.
            holder.setViewVisibility(R.id.imageview_tag, View.GONE);
        }

        // 商品名
        holder.setText(R.id.textview_name, item.getName());
        // 商品价格
        holder.setText(R.id.textview_price, item.getPrice());
    }

    @Override
    public void refreshItem(BaseRecyclerHolder holder, Product item, int position, List<Object> payloads, boolean isScrolling) {

    }
}
