/*
 * Fills each row's image view from the item's image URL using Glide, with home_ec_default shown
 * while loading, after a failed load and when the URL is empty.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.torreren.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collection;
import java.util.List;

public class MallImageAdapter extends BaseRecyclerAdapter<MallChoiceItem> {
	public MallImageAdapter(RecyclerView recyclerView, Collection<MallChoiceItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, MallChoiceItem item, int position, boolean isScrolling) {
		ImageView imagview = (ImageView) holder.getView(R.id.imageview_mall_image_item);
		// An empty or missing URL skips Glide and sets the default image directly.
		if (!TextUtils.isEmpty(item.getImageUrl())) {
			// SOURCE disk caching keeps the downloaded original, so rebinding the same URL can
			// avoid a new download.
			Glide.with(context).load(item.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.home_ec_default).error(R.drawable.home_ec_default).into(imagview);
		} else {
			imagview.setImageResource(R.drawable.home_ec_default);
		}

	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, MallChoiceItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
