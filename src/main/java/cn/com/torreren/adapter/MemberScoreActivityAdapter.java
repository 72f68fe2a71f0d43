/*
 * Binds score activity items to rows showing the subject and a Picasso-loaded background image,
 * with banner_default as both placeholder and error image.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.torreren.R;
import cn.com.torreren.model.ScoreActivityItem;

import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class MemberScoreActivityAdapter extends BaseRecyclerAdapter<ScoreActivityItem> {


	public MemberScoreActivityAdapter(RecyclerView recyclerView, Collection datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, ScoreActivityItem item, int position, boolean isScrolling) {
		holder.setText(R.id.tv_title, item.getSubject());
		ImageView iv_view = (ImageView) holder.getView(R.id.iv_background);
		Picasso.with(context)
				.load(TextUtils.isEmpty(item.getImageUrl()) ? null : item.getImageUrl())
				.error(R.drawable.banner_default)
				.placeholder(R.drawable.banner_default)
				.into(iv_view);
	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, ScoreActivityItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
