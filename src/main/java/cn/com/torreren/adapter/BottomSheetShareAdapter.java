/*
 * Binds each share option to a row showing its name and icon resource.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;

import java.util.Collection;
import java.util.List;

public class BottomSheetShareAdapter extends BaseRecyclerAdapter<BottomSheetShareItem> {
	public BottomSheetShareAdapter(RecyclerView recyclerView, Collection<BottomSheetShareItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, BottomSheetShareItem item, int position, boolean isScrolling) {
		holder.setText(R.id.textview_share_item, item.getName());
		holder.setImageResource(R.id.imageview_share_item, item.getResid());
	}

	/**
	 * Payload updates leave the row unchanged; only convert writes the name and icon.
	 */
	@Override
	public void refreshItem(BaseRecyclerHolder holder, BottomSheetShareItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
