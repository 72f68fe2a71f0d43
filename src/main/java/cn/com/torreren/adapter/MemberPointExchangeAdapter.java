/*
 * Adapter for score exchange items whose convert and refreshItem write nothing, so every row shows
 * its layout as inflated, whatever the item holds.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.model.ScoreExchangeItem;

import java.util.Collection;
import java.util.List;

//会员积分兑换  暂无
public class MemberPointExchangeAdapter extends BaseRecyclerAdapter<ScoreExchangeItem> {


	public MemberPointExchangeAdapter(RecyclerView recyclerView, Collection<ScoreExchangeItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	/**
	 * No item data is bound here.
	 */
	@Override
	public void convert(BaseRecyclerHolder holder, ScoreExchangeItem item, int position, boolean isScrolling) {

	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, ScoreExchangeItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
